/*
 * Resolves and caches the device OAID, checking an in-memory value first, then the SpHelper store
 * named "OaidModel", then a background fetch. getOaid returns a cached value at once; otherwise it
 * starts at most one fetch at a time and returns empty. fetchOaidFromSdks tries a reflective
 * lookup, then OaidSdkHelper, and writes any non-empty result to memory and then to the store.
 * init runs OaidSdkHelper.init before the same fetch, and saveOaid lets callers store a value
 * directly. cachedOaid, fetchDisposable and tryTimes are shared between calling threads and the
 * fetch callbacks.
 */
package com.tapsdk.tapad.service;

import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.SdkContext;
import com.tapsdk.tapad.internal.storage.SpHelper;
import com.tapsdk.tapad.internal.utils.OaidSdkHelper;
import com.tapsdk.tapad.internal.utils.TapADLogger;

import e.a.b0;
import e.a.e0;
import e.a.o0.c_2;
import e.a.r0.g_2;
import e.a.r0.o;
import e.a.x;
import e.a.y;
import e.a.z;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class OaidProvider {

    private static final String SP_NAME = "OaidModel";
    private static final String SP_KEY_OAID = "sp_oaid";
    /**
     * Caps how many fetches getOaid starts over the instance's lifetime. tryTimes is only ever
     * incremented, so after five attempts getOaid returns only values from memory or the store, or
     * empty.
     */
    private static final int MAX_TRY_TIMES = 5;
    private static final long BASE_DELAY_MS = 1000L;
    /**
     * Retry n, for n of 1 or more, waits BASE_DELAY_MS + (n - 1) * RETRY_INTERVAL_MS: 1000 ms for
     * the first retry and 5500 ms for the fourth.
     */
    private static final long RETRY_INTERVAL_MS = 1500L;

    /**
     * volatile so that a value written from a fetch callback is seen by later getOaid and saveOaid
     * calls on other threads.
     */
    private volatile String cachedOaid;

    private final e0 scheduler = e.a.x0.a_2.f();

    /**
     * Holds the latest fetch started by getOaid, which checks it so that a second fetch is not
     * started while one is still running.
     */
    private volatile c_2 fetchDisposable = null;

    /**
     * The same guard for init, so that repeated init calls don't start overlapping
     * initialisations.
     */
    private volatile c_2 initDisposable = null;

    //<editor-fold desc="Singleton">
    private OaidProvider() {

    }

    static class InstanceHolder {
        public static OaidProvider INSTANCE = new OaidProvider();
    }

    public static OaidProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }
    //</editor-fold>

    private x<String> fetchOaid(SpHelper sp) {
        // Wraps fetchOaidFromSdks in an x. The id goes to the emitter's h, followed by b, and any
        // throwable goes to a instead of escaping.
        return x.Z0(new z<String>() {
            @Override
            public void a(y<String> oaidEmitter) throws Exception {
                try {
                    oaidEmitter.h(fetchOaidFromSdks(sp));
                    oaidEmitter.b();
                } catch (Throwable throwable) {
                    oaidEmitter.a(throwable);
                }
            }
        });
    }

    /**
     * Returns "" when neither source yields an id. Only a non-empty id is stored, first in memory
     * and then in the store if sp is non-null. Errors from OaidSdkHelper or the store are
     * swallowed, and the method returns whatever oaid held at that point.
     */
    private String fetchOaidFromSdks(SpHelper sp) throws TimeoutException {
        String oaid = "";
        try {
            oaid = getOaidByReflection();
        } catch (Exception | Error e) {
            // If logging the reflection failure throws as well, the method returns the empty
            // default and skips OaidSdkHelper.
            try {
                TapADLogger.e(e.toString());
            } catch (Exception | Error ignore) {
                return oaid;
            }
        }
        try {
            // This also covers a null result from the reflective call, because TextUtils.isEmpty
            // treats null as empty.
            if (TextUtils.isEmpty(oaid)) {
                // TapdbSDK中尚无可用的oaid缓存，调用OaidHelper获取
                TapADLogger.d("Get oaid by OaidExtentionHelper");
                oaid = OaidSdkHelper.getOaid(SdkContext.context);
            }
            if (!TextUtils.isEmpty(oaid)) {
                cachedOaid = oaid; // 先写内存缓存
                if (sp != null) {
                    sp.putString(SP_KEY_OAID, oaid); // 再写SP本地文件缓存
                }
            }
        } catch (Exception | Error e) {
        }

        return oaid;
    }

    /**
     * Calls a static getOAID(Context) on a class looked up by name, so it works only when that
     * class is present at runtime. Any Exception, including ClassNotFoundException, is logged and
     * gives "". Errors are not caught here and reach the caller's catch.
     */
    private String getOaidByReflection() {
        String oaid = "";
        try {
            Class<?> clazz = Class.forName("com.tds.tapdb.internal.OaidHelper");
            Method method = clazz.getDeclaredMethod("getOAID", Context.class);
            method.setAccessible(true);
            oaid = (String) method.invoke(null, SdkContext.context);
        } catch (Exception e) {
            TapADLogger.e(e.getMessage());
        }
        return oaid;
    }

    /*
     OAId 获取策略
      1. 先尝试从内存中获取。
      2. 如果内存中没有，则尝试从 SP 中获取。
      3. 如果SP和内存中都没有 OAId：
        1) 则显式创建一个异步任务 OAIDTask，使用 RxJava 实现。
        2) 任务内部同步调用 OAID SDK 的接口获取 OAId。
        3) 成功获取 OAId 后，会更新 OaidProvider 的内存和 SP 中的 OAId。
        4) 异步任务本身不会有超时控制。
      4. 在之后还有调用 getOaid 的操作：
        1) 若 OAIDTask 仍未结束，则直接返回空字符串；
        2) 否则重新发起 OAIDTask，最多尝试 MAX_TRY_TIMES 次，重试前的延迟逐次增加。
        3) 期间的调用保持上报没有 OAId 的上报。
        4) OaidProvider 也会保证当前不存在执行中的 OAIDTask。
     */
    public synchronized String getOaid() {
        // getOaid is synchronized, so two callers can't both pass the busy check below and each
        // start a fetch.
        TapADLogger.d("Get oaid from memory begin");
        if (cachedOaid != null && cachedOaid.length() > 0) {
            TapADLogger.d("Get oaid from memory success: (cachedOaId "+ cachedOaid +")");
            return cachedOaid;
        }

        // The store is initialised lazily with SdkContext.context before first use; saveOaid and
        // init do the same.
        if (!SpHelper.isInitialized()) {
            SpHelper.init(SdkContext.context);
        }
        final SpHelper sp = SpHelper.getInstance(SP_NAME);
        TapADLogger.d("Get oaid from sp begin");
        if (sp != null) {
            TapADLogger.d("oaidSp not null");
            String oaidFromSp = sp.getString(SP_KEY_OAID, "");
            // A stored id is copied into memory, so later calls return at the first check.
            if (oaidFromSp != null && oaidFromSp.length() > 0) {
                cachedOaid = oaidFromSp;
                TapADLogger.d("Get oaid from sp success: (cachedOaId "+ cachedOaid +")");
                return cachedOaid;
            }
        }

        // Forbid more fetch tasks during **Busy**
        if(fetchDisposable != null && !fetchDisposable.e()) {
            // Reached when a previous fetch exists and its e() check is false. The caller gets
            // empty instead of waiting for it.
            TapADLogger.d("OAID SDK Task is executing...");
            return "";
        }

        TapADLogger.w("====== OAID SDK Task start... ======, tryTimes:" + tryTimes);

        // Limit max retry times
        if(tryTimes < MAX_TRY_TIMES) {
            // Traced example: with tryTimes 0 the fetch starts immediately. Later calls wait 1000
            // ms at tryTimes 1, 2500 ms at 2, 4000 ms at 3 and 5500 ms at 4. At 5 nothing is
            // started.
            x<Boolean> startAction = x.T2(true);
            if(tryTimes > 0) {
                // first retry -> delay 1s; last retry -> delay 1s + (MAX_TRY_TIMES - 2) * 1.5s
                long delayTime = BASE_DELAY_MS + (tryTimes - 1) * RETRY_INTERVAL_MS;
                TapADLogger.d("delayTime:" + delayTime);
                startAction = startAction.f1(delayTime, TimeUnit.MILLISECONDS);
            }

            // After the delay the chained function checks cachedOaid again, because saveOaid or
            // init's fetch may have filled it in the meantime. Only if it is still empty does it
            // run fetchOaid with the store captured above.
            fetchDisposable = startAction.S1(new o<Boolean, b0<String>>() {
                @Override
                public b0<String> a(Boolean aBoolean) {
                    if(cachedOaid != null && cachedOaid.length() > 0) {
                        return x.T2(cachedOaid);
                    }
                    return fetchOaid(sp);
                }
            }).k5(scheduler).F3(e.a.m0.e.a_2.b()).g5(new g_2<String>() {
                @Override
                public void f(String s) {
                    // This callback logs cachedOaid rather than s. fetchOaidFromSdks has already
                    // stored any non-empty value, so nothing else needs doing here.
                    if(cachedOaid == null || cachedOaid.length() == 0) {
                        TapADLogger.d("====== OAID SDK Task end... ====== get empty result");
                    } else {
                        TapADLogger.d("====== OAID SDK Task end... ======:" + cachedOaid);
                    }
                }
            }, new g_2<Throwable>() {
                @Override
                public void f(Throwable throwable) {
                    TapADLogger.d("====== OAID SDK Task fail ====== " + throwable);
                }
            });
            // The count rises when a fetch is started, not when it fails, so every started fetch
            // counts toward MAX_TRY_TIMES.
            tryTimes ++;
        }
        // The caller gets empty both while a fetch runs and right after starting one, so the OAID
        // appears only on a later call.
        return "";
    }

    /**
     * Declared volatile, but it is only read and changed inside the synchronized getOaid.
     */
    private volatile int tryTimes = 0;

    /**
     * Null or empty input is ignored, so this can't clear a cached id. A non-empty value
     * overwrites both memory and the store.
     */
    public void saveOaid(String oaidStr) {

        if (oaidStr != null && oaidStr.length() > 0) {
            cachedOaid = oaidStr;

            if(!SpHelper.isInitialized()) {
                SpHelper.init(SdkContext.context);
            }

            final SpHelper sp = SpHelper.getInstance(SP_NAME);
            if (null != sp) {
                sp.putString(SP_KEY_OAID, oaidStr);
            }
        }

    }

    /**
     * While an earlier init's initDisposable reports false from e(), a repeat call only logs a
     * warning. Results and errors go to empty callbacks, so the id is kept only through
     * fetchOaidFromSdks' own caching. This path doesn't touch tryTimes or fetchDisposable, so it
     * can run alongside a getOaid fetch.
     */
    public void init() {

        if(initDisposable != null && !initDisposable.e()) {
            TapADLogger.w("Duplicate call init is unnecessary");
            return;
        }

        if(!SpHelper.isInitialized()) {
            SpHelper.init(SdkContext.context);
        }

        final SpHelper sp = SpHelper.getInstance(SP_NAME);

        initDisposable = x.Z0(new z<Boolean>() {
            @Override
            public void a(y<Boolean> boolOaidEmitter) throws Exception {
                try {
                    OaidSdkHelper.init(SdkContext.context);
                    boolOaidEmitter.h(true);
                    boolOaidEmitter.b();
                } catch (Throwable throwable) {
                    boolOaidEmitter.a(throwable);
                }
            }
        }).S1(new o<Boolean, b0<String>>() {
            @Override
            public b0<String> a(Boolean aBoolean) {
                return fetchOaid(sp);
            }
        }).k5(scheduler).g5(new g_2<String>() {
                               @Override
                               public void f(String s) {

                               }
                           },
                new g_2<Throwable>() {
                    @Override
                    public void f(Throwable throwable) {

                    }
                });

    }

    public void release() {
    }
}
