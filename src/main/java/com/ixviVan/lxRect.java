/*
 * Holds a rectangle as origin plus width and height in floats. scl returns a new rectangle scaled
 * per axis, e.g. (0.25,0.5,0.5,0.25).scl(400,200) gives (100,100,200,50).
 */
package com.ixviVan;

import android.annotation.SuppressLint;

import java.util.Locale;

/**
 * 矩形区域
 */
public class lxRect
{
    public float x = 0.f;
    public float y = 0.f;
    public float w = 0.f;
    public float h = 0.f;

    public lxRect(float x, float y, float w, float h)
    {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public lxRect scl(float sx, float sy)
    {
        return new lxRect(x * sx, y * sy, w * sx, h * sy);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString()
    {
        return String.format(Locale.ENGLISH, "[%4.1f, %4.1f, %4.1f, %4.1f]", x, y, w, h);
    }
}
