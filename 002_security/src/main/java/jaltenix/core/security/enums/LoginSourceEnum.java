package jaltenix.core.security.enums;

/**
 * How a login came in: REST with a password or with an API token.
 */
public enum LoginSourceEnum
{
    REST_PW, REST_TOK
}
