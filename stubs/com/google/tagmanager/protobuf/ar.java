package com.google.tagmanager.protobuf;

/**
 * Stand-in for the message-or-builder marker of the protobuf runtime bundled (under shortened
 * names) with the Google Analytics v3 / Tag Manager SDK, which no registry serves. The app's
 * OrBuilder interfaces extend it; it declares nothing they use.
 */
public interface ar {
}
