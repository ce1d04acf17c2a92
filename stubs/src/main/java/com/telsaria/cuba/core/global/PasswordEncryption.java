/* Stand-in for the host platform (not served by any registry): only the members the add-on calls. */
package com.telsaria.cuba.core.global;

/** The host's password hashing; the add-on only receives it and calls none of its members. */
public class PasswordEncryption {
}
