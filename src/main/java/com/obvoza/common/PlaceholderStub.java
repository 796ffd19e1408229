/*
 * Empty package-private class with no members or behavior.
 */
package com.obvoza.common;

class PlaceholderStub {
}
