/*
 * Keeps a process-wide registry that maps an event class name to a list of PublishSubjects. Each
 * subscribe call adds a new subject under the type's name and returns it. post looks the list up
 * by the posted object's exact class name, and dispatch pushes the object to every subject in that
 * list. Concurrent collections let subscribing, posting and removing run on different threads.
 */
package net.fenrezo.android.common.bus;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

@Deprecated
public class RxBus {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private volatile static RxBus instance;
    private ConcurrentHashMap<Object, List<Subject>> subscriptions;

    private RxBus() {
        subscriptions = new ConcurrentHashMap<>();
    }

    /**
     * 单例模式RxBus
     */
    public static RxBus getInstance() {
        RxBus rxBus = instance;
        if (rxBus == null) {
            synchronized (RxBus.class) {
                rxBus = instance;
                if (rxBus == null) {
                    rxBus = new RxBus();
                    instance = rxBus;
                }
            }
        }
        return rxBus;
    }

    /**
     * 订阅 内部封装Observable到subscription的map
     */
    public <T> Observable<T> subscribe(@NonNull Class<T> eventType) {
        String key = eventType.getName();
        List<Subject> subjectList = subscriptions.get(key);

        if (subjectList == null) {
            subjectList = new CopyOnWriteArrayList<>();
            // putIfAbsent settles a race where two threads build a list for the same key; the
            // thread that loses adopts the list that won.
            List<Subject> existing = subscriptions.putIfAbsent(key, subjectList);
            if (existing != null) {
                subjectList = existing;
            }
        }

        // A PublishSubject only emits events posted after it is subscribed to, so earlier posts
        // are not replayed.
        PublishSubject<T> subject = PublishSubject.create();
        subjectList.add(subject);

        return subject;
    }

    /**
     * 取消订阅
     */
    public void removeSubscription(Class popClass, @NonNull Observable subscription) {
        String key = popClass.getName();
        List<Subject> subjectList = subscriptions.get(key);
        if (subjectList != null) {
            subjectList.remove(subscription);
            if (subjectList.isEmpty()) {
                subscriptions.remove(key);
            }
        }
    }

    /**
     * 以对象的类名为键，把对象发给该类型的所有订阅者
     */
    public void post(@NonNull Object event) {
        // Subscribers of a supertype are not reached.
        String key = event.getClass().getName();
        dispatch(key, event);
    }

    /**
     * Map keys are class-name Strings, so only a class name String as key finds any subscribers.
     */
    public void dispatch(@NonNull Object key, @NonNull Object event) {
        List<Subject> subjectList = subscriptions.get(key);
        if (subjectList != null && !subjectList.isEmpty()) {
            for (Subject subject : subjectList) {
                subject.onNext(event);
            }
        }

    }

}
