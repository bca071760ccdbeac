package com.briviLio.lxFilter;

/**
 * A picture filter of the renderer: lxCntx is its native handle, which lxEglView.addFilter and
 * delFilter hand to the renderer.
 */
public class lxFilter {
    public long lxCntx = 0;
}
