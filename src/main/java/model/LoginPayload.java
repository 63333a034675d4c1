package model;

/**
 * The signed-in user of a login result.
 */
public class LoginPayload {
}
