package oracle.ucp;

/**
 * Stand-in for Oracle's pool adapter: what the pool manager takes to register a pool.
 */
public interface UniversalConnectionPoolAdapter
{
}
