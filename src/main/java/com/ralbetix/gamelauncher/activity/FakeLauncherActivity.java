/*
 * An empty activity that adds nothing to AppCompatActivity's default behaviour.
 */
package com.ralbetix.gamelauncher.activity;

import androidx.appcompat.app.AppCompatActivity;

public class FakeLauncherActivity extends AppCompatActivity {}
