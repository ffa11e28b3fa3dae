package com.tortatix.sdk.core.ui.floatview;

/**
 * Stand-in for an item of the host core SDK's own float view, which a channel may hand the core;
 * the channel here shows its own float view and hands none.
 */
public class FloatViewItem {
}
