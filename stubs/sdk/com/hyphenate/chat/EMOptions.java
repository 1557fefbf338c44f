package com.hyphenate.chat;

/** Stand-in for the chat SDK's options (the SDK is not served; not the SDK's code): none are read. */
public class EMOptions {
}
