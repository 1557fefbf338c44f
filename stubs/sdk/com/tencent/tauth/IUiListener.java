package com.tencent.tauth;

/** Stand-in for QQ's SDK (not served): what a share reports back to (the app passes none). */
public interface IUiListener {
}
