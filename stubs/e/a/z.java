package e.a;

/** Stands in for io.reactivex.ObservableOnSubscribe under its shrunk name. */
public interface z<T> {
    /** subscribe */
    void a(y<T> emitter) throws Exception;
}
