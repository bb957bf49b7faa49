package e.a;

import io.reactivex.ObservableSource;

/** Stands in for io.reactivex.ObservableSource under its shrunk name. */
public interface b0<T> extends ObservableSource<T> {
}
