package com.pelribex;

/**
 * Turns the page after ten idle seconds. Only the latest thread counts (spareCounterF numbers
 * them); a touch ends the wait by clearing pageTurnPending.
 */
class CorpInfoTurnThread extends Thread {

	static final int IDLE_SECONDS = 10;

	private final CorpInfo activity;

	CorpInfoTurnThread(CorpInfo activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		int id = ++activity.spareCounterF;
		activity.spareCounterG = 0;
		activity.pageTurnPending = true;
		try {
			while (activity.pageTurnPending && id == activity.spareCounterF && activity.spareCounterG < IDLE_SECONDS) {
				Thread.sleep(1000);
				activity.spareCounterG++;
			}
		} catch (InterruptedException e) {
			return;
		}
		if (activity.pageTurnPending && id == activity.spareCounterF && !activity.isFinishing()) {
			activity.handler.sendEmptyMessage(2);
		}
	}
}
