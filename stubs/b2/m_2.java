// Stand-in for the UI engine's answer to one method call, kept for the UI side.
package b2;

import c2.p_2;

public final class m_2 implements p_2 {
    // null while pending, then success, error or notImplemented
    public String kind;
    public Object value;

    @Override
    public void success(Object result) {
        kind = "success";
        value = result;
    }

    @Override
    public void error(String code, String message, Object details) {
        kind = "error";
        value = code + " " + message;
    }

    @Override
    public void notImplemented() {
        kind = "notImplemented";
    }

    @Override
    public String toString() {
        return kind == null ? "pending" : value == null ? kind : kind + " " + value;
    }
}
