package e.a;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

import java.util.concurrent.TimeUnit;

/**
 * Stands in for io.reactivex.Observable under its shrunk name: a thin adapter over RxJava 2 with
 * only the members this library calls.
 */
public class x<T> implements b0<T> {
    private final Observable<T> observable;

    private x(Observable<T> observable) {
        this.observable = observable;
    }

    /** create */
    public static <T> x<T> Z0(final z<T> source) {
        return new x<>(Observable.create((ObservableEmitter<T> emitter) -> source.a(new y<T>() {
            @Override
            public void h(T value) {
                emitter.onNext(value);
            }

            @Override
            public void a(Throwable error) {
                emitter.onError(error);
            }

            @Override
            public void b() {
                emitter.onComplete();
            }

            @Override
            public boolean e() {
                return emitter.isDisposed();
            }
        })));
    }

    /** just */
    public static <T> x<T> T2(T value) {
        return new x<>(Observable.just(value));
    }

    /** delay */
    public x<T> f1(long delay, TimeUnit unit) {
        return new x<>(observable.delay(delay, unit));
    }

    /** flatMap */
    public <R> x<R> S1(final e.a.r0.o<T, b0<R>> mapper) {
        return new x<>(observable.flatMap(mapper::a));
    }

    /** map */
    public <R> x<R> h3(final e.a.r0.o<T, R> mapper) {
        return new x<>(observable.map(mapper::a));
    }

    /** subscribeOn */
    public x<T> k5(e0 scheduler) {
        return new x<>(observable.subscribeOn(scheduler.scheduler));
    }

    /** observeOn */
    public x<T> F3(e0 scheduler) {
        return new x<>(observable.observeOn(scheduler.scheduler));
    }

    /** subscribe */
    public e.a.o0.c_2 g5(final e.a.r0.g_2<T> onNext, final e.a.r0.g_2<Throwable> onError) {
        // The returned object only reports isDisposed, so the subscription cannot be disposed
        // through it, unlike RxJava's Disposable, which also has dispose().
        return observable.subscribe(onNext::f, onError::f)::isDisposed;
    }

    @Override
    public void subscribe(Observer<? super T> observer) {
        observable.subscribe(observer);
    }
}
