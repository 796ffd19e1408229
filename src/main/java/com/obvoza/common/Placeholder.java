/*
 * Empty final class with no members, state or behavior.
 */
package com.obvoza.common;

public final class Placeholder {
}
