/*
 * Stand-in for the platform's JwtTokenHandler: a signed-in user's token. The stand-in signs no one in: a token
 * stands for the workspace's own user (see NwUserContextBuilder).
 */
package net.sysaza.authentication;

public class JwtTokenHandler {
}
