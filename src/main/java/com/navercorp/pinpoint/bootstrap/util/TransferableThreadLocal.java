/*
 * Adds a per-thread registry to an inheritable thread-local, so that values can be carried onto
 * another thread such as a pool worker. Every get or set on an instance records it in the current
 * thread's registry. mark() snapshots the registered instances and their values on the source
 * thread. On the target thread, transfer(snapshot) installs that snapshot and returns the target's
 * prior values, which restore(prior) puts back. transfer and restore must run on the same thread,
 * as a pair, typically in try/finally.
 */
package com.navercorp.pinpoint.bootstrap.util;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("rawtypes")
public class TransferableThreadLocal<T> extends InheritableThreadLocal<T> {

	/**
	 * Per-thread set of instances touched on that thread; values are always null and only the keys
	 * matter. Weak keys let instances that are no longer referenced drop out.
	 */
	private static ThreadLocal<WeakHashMap<TransferableThreadLocal<?>, ?>> transferContainer = new ThreadLocal<WeakHashMap<TransferableThreadLocal<?>, ?>>() {
		@Override
		protected WeakHashMap<TransferableThreadLocal<?>, ?> initialValue() {
			return new WeakHashMap<TransferableThreadLocal<?>, Object>();
		}
	};

	/**
	 * Registers even on a plain read, so a value coming only from initialValue is still carried by
	 * mark().
	 */
	@Override
	@SuppressWarnings("unchecked")
	public T get() {
		T value = super.get();
		addMark();
		return value;
	}

	@Override
	public void set(T value) {
		super.set(value);
		addMark();
	}

	@Override
	public void remove() {
		super.remove();
		// Unregisters so that later marks on this thread skip this instance.
		transferContainer.get().remove(this);
	}

	public static WeakHashMap<TransferableThreadLocal<?>, Object> mark() {
		WeakHashMap<TransferableThreadLocal<?>, Object> marked = new WeakHashMap<TransferableThreadLocal<?>, Object>();
		// key.get() re-registers, but the key is already present, so the keySet is not changed
		// during iteration.
		for (TransferableThreadLocal<?> key : transferContainer.get().keySet()) {
			marked.put(key, key.get());
		}
		return marked;
	}

	@SuppressWarnings("unchecked")
	public static WeakHashMap<TransferableThreadLocal<?>, Object> transfer(
			WeakHashMap<TransferableThreadLocal<?>, Object> mark) {
		// Captures the target thread's current values before any change, so restore can return the
		// thread to this state.
		WeakHashMap<TransferableThreadLocal<?>, Object> older = new WeakHashMap<TransferableThreadLocal<?>, Object>();
		Iterator<? extends Map.Entry<TransferableThreadLocal<?>, ?>> iterator = transferContainer.get().entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<TransferableThreadLocal<?>, ?> entry = iterator.next();
			older.put(entry.getKey(), entry.getKey().get());
			if (!mark.containsKey(entry.getKey())) {
				// The iterator removes the entry first; the key's own remove() then finds it
				// absent and leaves the map's modification count alone, avoiding a
				// ConcurrentModificationException.
				iterator.remove();
				entry.getKey().remove();
			}
		}
		// Each set re-registers its instance on this thread, so after transfer the registry holds
		// exactly the snapshot's keys.
		for (Map.Entry<TransferableThreadLocal<?>, Object> entry : mark.entrySet()) {
			TransferableThreadLocal<Object> threadLocal = (TransferableThreadLocal<Object>) entry.getKey();
			threadLocal.set(entry.getValue());
		}
		return older;
	}

	/**
	 * Mirrors transfer: drops registered locals absent from the prior-values map, then sets each
	 * saved value back.
	 */
	public static void restore(WeakHashMap<TransferableThreadLocal<?>, Object> older) {
		Iterator<? extends Map.Entry<TransferableThreadLocal<?>, ?>> iterator = transferContainer.get().entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<TransferableThreadLocal<?>, ?> entry = iterator.next();
			if (!older.containsKey(entry.getKey())) {
				iterator.remove();
				entry.getKey().remove();
			}
		}
		for (Map.Entry<TransferableThreadLocal<?>, Object> entry : older.entrySet()) {
			@SuppressWarnings("unchecked")
			TransferableThreadLocal<Object> threadLocal = (TransferableThreadLocal<Object>) entry.getKey();
			threadLocal.set(entry.getValue());
		}
	}

	private void addMark() {
		if (!transferContainer.get().containsKey(this)) {
			transferContainer.get().put(this, null);
		}
	}

	/**
	 * Worked run: main sets 100 and snapshots. The pool thread is created at submit and so
	 * inherits childValue(100) = 200. transfer overrides that to print 100, and restore sets 200
	 * back. The two print lines can appear in either order.
	 */
	public static void main(String[] args) {
		final TransferableThreadLocal<Integer> test = new TransferableThreadLocal<Integer>() {
			@Override
			protected Integer childValue(Integer parentValue) {
				if (parentValue == null) {
					return 0;
				} else {
					return parentValue * 2;
				}
			}

			@Override
			protected Integer initialValue() {
				return 1;
			}

		};

		ExecutorService es = Executors.newFixedThreadPool(1);
		test.set(100);
		@SuppressWarnings("unchecked")
		WeakHashMap<TransferableThreadLocal<?>, Object> mark = mark();
		es.submit(new Runnable() {

			@Override
			public void run() {
				@SuppressWarnings("unchecked")
				WeakHashMap<TransferableThreadLocal<?>, Object> old = transfer(mark);
				try {
					System.out.println(Thread.currentThread().getId() + " " + test.get());
				} finally {
					restore(old);
				}
			}
		});

		System.out.println(Thread.currentThread().getId() + " " + test.get());
		es.shutdown();
	}

}
