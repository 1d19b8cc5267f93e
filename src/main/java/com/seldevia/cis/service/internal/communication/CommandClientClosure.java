/*
 * Declares an empty package-private class with no members.
 */
package com.seldevia.cis.service.internal.communication;

class CommandClientClosure {
}
