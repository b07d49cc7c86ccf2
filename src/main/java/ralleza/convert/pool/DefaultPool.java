/*
 * Pools objects with a semaphore of size permits and a queue of idle objects. get takes a permit,
 * then reuses a queued object or asks the factory for a new one, so at most size objects are out
 * at once. The AbstractPool hooks requeue a returned object and free its permit, or free the
 * permit and destroy an invalid object.
 */
package ralleza.convert.pool;

import java.util.Queue;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * 基于可阻塞队列的池的实现
 * 
 *
 * @param <T>
 */
public class DefaultPool<T> extends AbstractPool<T> implements IPool<T> {
	private int size;
	private Queue<T> queue;
	private IPoolObjectFactory<T> factory;
	private IPool.Validator<T> validator;

	// 信号量锁
	private Semaphore locker;

	public DefaultPool(int size, IPool.Validator<T> validator, IPoolObjectFactory<T> factory) {
		this.size = size;
		this.validator = validator;
		this.factory = factory;
		
		queue = new LinkedBlockingQueue<T>();
		locker = new Semaphore(this.size);
	}

	@Override
	public T get() {
		// A zero wait gives null at once when all permits are taken.
		return get(0, TimeUnit.MILLISECONDS);
	}

	@Override
	public T get(long time, TimeUnit unit) {
		try {
			// Gives null when no permit frees up in time or when the wait is interrupted.
			if (!locker.tryAcquire(time, unit)) {
				return null;
			}

			T t = queue.poll();
			if (t == null) {
				try {
					t = factory.create();
				} catch (RuntimeException e) {
					// A failed create gives its permit back.
					locker.release();
					throw e;
				}
			}

			return t;
		} catch (InterruptedException e) {
			return null;
		}
	}

	@Override
	public void dispose() {
		T t = null;
		while ((t = queue.poll()) != null) {
			validator.destroy(t);
		}
		
		// Releasing size permits after the queue is drained lets threads blocked in get continue;
		// they then find the queue empty and create new objects.
		locker.release(size);
	}
	
	@Override
	protected void handleInvalid(T t) {
		if(t == null)
			return;
		
		locker.release();
		validator.destroy(t);
	}

	@Override
	protected void returnToPool(T t) {
		if(t == null)
			return;
		
		if (queue.add(t)) {
			locker.release();
		}
	}
	
	@Override
	protected boolean isValid(T t) {
		if(t == null)
			return false;
		
		return validator.isValid(t);
	}

	
	 /**
	  * Demo: five threads share three permits and hold a string for up to nine seconds; a thread
	  * whose ten-second wait runs out gets null.
	  */
	 public static void main(String[] args) {
		 final DefaultPool<String> pool = new DefaultPool<String>(3, new IPool.Validator<String>() {
			
			@Override
			public void destroy(String t) {}
			
			@Override
			public boolean isValid(String t) {
				return true;
			}
		}, new IPoolObjectFactory<String>() {
			
			@Override
			public String create() {
				return "T-" + new Random().nextInt(1000);
			}
		});
		 
		 for (int i = 0; i < 5; i++) {
			 new Thread("THREAD-" + i) {
				@Override
				public void run() {
					 while (true) {
						 String s = pool.get(10, TimeUnit.SECONDS);
						 System.out.println(getName() + " GET " + s);
						 
						 try {
							Thread.sleep(new Random().nextInt(10) * 1000);
						} catch (InterruptedException e) {}
						 
						 pool.release(s);
					}
				}
			}.start();
		}
	}

}
