package e.a;

/** Stands in for io.reactivex.ObservableEmitter under its shrunk name. */
public interface y<T> {
    /** onNext */
    void h(T value);

    /** onError */
    void a(Throwable error);

    /** onComplete */
    void b();

    /** isDisposed */
    boolean e();
}
