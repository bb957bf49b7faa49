package e.a.o0;

/** Stands in for io.reactivex.disposables.Disposable under its shrunk name. */
public interface c_2 {
    /** isDisposed */
    boolean e();
}
