/**
 * An empty interface: it declares no constants and no methods.
 */
public interface DATA
{
}
