package e.a.r0;

/** Stands in for io.reactivex.functions.Consumer under its shrunk name. */
public interface g_2<T> {
    /** accept */
    void f(T value) throws Exception;
}
