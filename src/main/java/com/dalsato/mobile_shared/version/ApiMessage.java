package com.dalsato.mobile_shared.version;

import java.io.Serializable;

/**
 * Marks the input and output messages of a server API method; each is sent and read as JSON.
 */
public interface ApiMessage extends Serializable {
}
