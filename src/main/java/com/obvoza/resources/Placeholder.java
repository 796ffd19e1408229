/*
 * Declares an empty final class whose only member is the implicit constructor.
 */
package com.obvoza.resources;

public final class Placeholder {

}
