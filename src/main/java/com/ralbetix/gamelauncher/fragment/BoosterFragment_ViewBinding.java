/*
 * Connects BoosterFragment's annotated fields to the views in its inflated layout.
 * ButterKnife.bind(fragment, view) finds this class by its "_ViewBinding" name suffix and calls
 * the two-argument constructor, which looks up each view by id and assigns it to the matching
 * field. unbind reverses that by nulling every field. The instance keeps its target only until
 * then, so a binding can be cleared just once.
 */
package com.ralbetix.gamelauncher.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.ralbetix.gamelauncher.R;

import pl.pawelkleczkowski.customgauge.CustomGauge;

public class BoosterFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; set in the constructor and cleared first thing in unbind, so a null value
   * marks a binding already released.
   */
  private BoosterFragment target;

  @UiThread
  public BoosterFragment_ViewBinding(BoosterFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when source holds no view with the id or the view is not of
    // the given class; the quoted field name appears in that error message.
    target.layoutChangeHomeApp = Utils.findRequiredViewAsType(source, R.id.layoutChangeHomeApp, "field 'layoutChangeHomeApp'", LinearLayout.class);
    target.layoutBoost = Utils.findRequiredViewAsType(source, R.id.layoutBoost, "field 'layoutBoost'", LinearLayout.class);
    target.textViewTemperature = Utils.findRequiredViewAsType(source, R.id.textViewTemperature, "field 'textViewTemperature'", TextView.class);
    target.textViewPercent = Utils.findRequiredViewAsType(source, R.id.textViewPercent, "field 'textViewPercent'", TextView.class);
    // The gauge field is looked up under R.id.gauge, not an id matching the field name, so
    // renaming that id in the layout means changing it here as well.
    target.customGauge = Utils.findRequiredViewAsType(source, R.id.gauge, "field 'customGauge'", CustomGauge.class);
    target.textViewDeviceModel = Utils.findRequiredViewAsType(source, R.id.textViewDeviceModel, "field 'textViewDeviceModel'", TextView.class);
    target.textViewVersion = Utils.findRequiredViewAsType(source, R.id.textViewVersion, "field 'textViewVersion'", TextView.class);
    target.textViewFreeRam = Utils.findRequiredViewAsType(source, R.id.textViewFreeRam, "field 'textViewFreeRam'", TextView.class);
    target.textViewRamUsage = Utils.findRequiredViewAsType(source, R.id.textViewRamUsage, "field 'textViewRamUsage'", TextView.class);
    target.textViewTotalRam = Utils.findRequiredViewAsType(source, R.id.textViewTotalRam, "field 'textViewTotalRam'", TextView.class);
    target.textViewCPUModel = Utils.findRequiredViewAsType(source, R.id.textViewCPUModel, "field 'textViewCPUModel'", TextView.class);
    target.textViewCPUCores = Utils.findRequiredViewAsType(source, R.id.textViewCPUCores, "field 'textViewCPUCores'", TextView.class);
    target.textViewResolution = Utils.findRequiredViewAsType(source, R.id.textViewResolution, "field 'textViewResolution'", TextView.class);
    target.textViewOpenGLVersion = Utils.findRequiredViewAsType(source, R.id.textViewOpenGLVersion, "field 'textViewOpenGLVersion'", TextView.class);
    target.textViewDensity = Utils.findRequiredViewAsType(source, R.id.textViewDensity, "field 'textViewDensity'", TextView.class);
    target.textViewBatteryLevel = Utils.findRequiredViewAsType(source, R.id.textViewBatteryLevel, "field 'textViewBatteryLevel'", TextView.class);
    target.textViewBatteryHealth = Utils.findRequiredViewAsType(source, R.id.textViewBatteryHealth, "field 'textViewBatteryHealth'", TextView.class);
    target.textViewBatteryTemperature = Utils.findRequiredViewAsType(source, R.id.textViewBatteryTemperature, "field 'textViewBatteryTemperature'", TextView.class);
    target.textViewBatteryTechnology = Utils.findRequiredViewAsType(source, R.id.textViewBatteryTechnology, "field 'textViewBatteryTechnology'", TextView.class);
    target.imageViewInfoBoost = Utils.findRequiredViewAsType(source, R.id.imageViewInfoBoost, "field 'imageViewInfoBoost'", ImageView.class);
    target.imageViewInfoHome = Utils.findRequiredViewAsType(source, R.id.imageViewInfoHome, "field 'imageViewInfoHome'", ImageView.class);
    // The ad view is bound here too, so BoosterFragment.onDestroyView must call adView.destroy
    // before unbind clears this field.
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoosterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first so the null check above rejects any later call.
    this.target = null;

    // Nulling each field drops the fragment's references to the old view tree; after this, any use
    // of these fields in BoosterFragment throws NullPointerException.
    target.layoutChangeHomeApp = null;
    target.layoutBoost = null;
    target.textViewTemperature = null;
    target.textViewPercent = null;
    target.customGauge = null;
    target.textViewDeviceModel = null;
    target.textViewVersion = null;
    target.textViewFreeRam = null;
    target.textViewRamUsage = null;
    target.textViewTotalRam = null;
    target.textViewCPUModel = null;
    target.textViewCPUCores = null;
    target.textViewResolution = null;
    target.textViewOpenGLVersion = null;
    target.textViewDensity = null;
    target.textViewBatteryLevel = null;
    target.textViewBatteryHealth = null;
    target.textViewBatteryTemperature = null;
    target.textViewBatteryTechnology = null;
    target.imageViewInfoBoost = null;
    target.imageViewInfoHome = null;
    target.adView = null;
  }
}
