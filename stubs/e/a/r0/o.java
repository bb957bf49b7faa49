package e.a.r0;

/** Stands in for io.reactivex.functions.Function under its shrunk name. */
public interface o<T, R> {
    /** apply */
    R a(T value) throws Exception;
}
