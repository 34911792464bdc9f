package app.radiobutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.activity.k;
import androidx.appcompat.widget.AppCompatRadioButton;

import f3.m_2;

import id.weldelin.reader.R;

import j3.c;

public final class MaterialRadioButton extends AppCompatRadioButton {
    public static final int[][] enabledStates = new int[][]{{android.R.attr.state_enabled, android.R.attr.state_checked}, {android.R.attr.state_enabled, -android.R.attr.state_checked}, {-android.R.attr.state_enabled, android.R.attr.state_checked}, {-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    public ColorStateList materialThemeTintList;
    public boolean useMaterialThemeColors;

    public MaterialRadioButton(Context context, AttributeSet attributeSet) {
        super(r3.a_2.a(context, attributeSet, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton), attributeSet);
        Context themedContext = getContext();
        TypedArray attributes = m_2.d(themedContext, attributeSet, x3.a_2.r, R.attr.radioButtonStyle, R.style.Widget_MaterialComponents_CompoundButton_RadioButton);
        if (attributes.hasValue(0)) {
            k0.c.c(this, c.a(themedContext, attributes, 0));
        }
        this.useMaterialThemeColors = attributes.getBoolean(1, false);
        attributes.recycle();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.useMaterialThemeColors && k0.c.a(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.materialThemeTintList == null) {
            int colorControlActivated = k.p(this, R.attr.colorControlActivated);
            int colorOnSurface = k.p(this, R.attr.colorOnSurface);
            int colorSurface = k.p(this, R.attr.colorSurface);
            int[][] states = enabledStates;
            int[] colors = new int[states.length];
            int enabledCheckedColor = k.x(colorSurface, colorControlActivated, 1.0f);
            colors[0] = enabledCheckedColor;
            colors[1] = k.x(colorSurface, colorOnSurface, 0.54f);
            colors[2] = k.x(colorSurface, colorOnSurface, 0.38f);
            colors[3] = k.x(colorSurface, colorOnSurface, 0.38f);
            this.materialThemeTintList = new ColorStateList(states, colors);
        }
        return this.materialThemeTintList;
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        k0.c.c(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }
}
