/*
 * Declares a public class with no fields, constructors or methods beyond the defaults.
 */
package com.altemex.athena.phone.message.profile;

public class AgentProfileInfo {
}
