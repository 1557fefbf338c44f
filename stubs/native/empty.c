/* Stand-in for the chat and streaming SDKs' native libraries (not served): built empty, once per library name. */
int stub_native_library;
