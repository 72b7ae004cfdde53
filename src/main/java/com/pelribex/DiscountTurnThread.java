package com.pelribex;

/**
 * Turns the page after ten idle seconds. Only the latest thread counts (turnThreadId numbers
 * them); a touch ends the wait by clearing pageTurnPending.
 */
class DiscountTurnThread extends Thread {

	static final int IDLE_SECONDS = 10;

	private final Discount activity;

	DiscountTurnThread(Discount activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		int id;
		synchronized (activity) {
			id = ++activity.turnThreadId;
			activity.idleSeconds = 0;
			activity.pageTurnPending = true;
		}
		try {
			while (isCurrent(id) && activity.idleSeconds < IDLE_SECONDS) {
				Thread.sleep(1000);
				activity.idleSeconds++;
			}
		} catch (InterruptedException e) {
			return;
		}
		if (isCurrent(id) && !activity.isFinishing()) {
			activity.handler.sendEmptyMessage(2);
		}
	}

	private boolean isCurrent(int id) {
		synchronized (activity) {
			return activity.pageTurnPending && id == activity.turnThreadId;
		}
	}
}
