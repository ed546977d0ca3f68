package app.proto;

/**
 * The protobuf property of a field: the key under which a field descriptor carries its number.
 */
public interface e_2 {
}
