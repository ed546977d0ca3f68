package app.proto;

// An enum with its own wire number, written instead of its ordinal.
public interface c_2 {
    int a();
}
