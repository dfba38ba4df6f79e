package com.ralbetix.gamelauncher.model;

import android.graphics.drawable.Drawable;

/**
 * An installed app: its label, package and icon, whether it is shown (enabled) and whether it
 * looks like a game.
 */
public class App {
    private String label;
    private String packageName;
    private Drawable icon;
    private boolean enabled = true;
    private boolean game;

    public App(String label, String packageName, Drawable icon) {
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setGame(boolean game) {
        this.game = game;
    }
}
