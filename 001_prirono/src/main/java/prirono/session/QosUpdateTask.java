/*
 * Runs one qosupdate2 attempt for a QosStatistic. After a chain of readiness checks, it either
 * sends the enabled counters and resets them or, if too little time has passed since the last
 * send, schedules itself for the rest of the interval.
 */
package prirono.session;

import prirono.EngineLog;
import prirono.io.BinaryUnits;
import prirono.xml.XmlElement;

public class QosUpdateTask implements Runnable {
	final QosStatistic stat;

	@Override
	public void run() {
		// The checks run in order: session ready, report flags set, at least one flag on, and some
		// reportable data. Each failure is only logged and schedules nothing.
		if (!QosStatistic.isSessionReady(this.stat)) {
			EngineLog.logInfo("Could not send qosupdate2 message as the play session is not ready yet. ", 10, QosStatistic.getStreamId(this.stat));
		} else if (!QosStatistic.isReportConfigured(this.stat)) {
			EngineLog.logInfo("Could not send qosupdate2 message as we must wait for the API user to specify which updates will report", 15, QosStatistic.getStreamId(this.stat));
		} else if (!this.stat.reportBuffering && !this.stat.reportDropped) {
			EngineLog.logInfo("Could not send qosupdate2 message as OSA user has specified that no update values are reported. ", 15, QosStatistic.getStreamId(this.stat));
		} else if (!QosStatistic.isBufferReportable(this.stat) && !QosStatistic.isDroppedReportable(this.stat)) {
			EngineLog.logInfo("Could not send qosupdate2 message as we have no data to send. ", 15, QosStatistic.getStreamId(this.stat));
		} else {
			long sinceLast = QosStatistic.getPlaySession(this.stat).component.getTimestamp() - QosStatistic.getLastUpdateTime(this.stat);
			long interval = QosStatistic.getUpdateInterval(this.stat);
			// The first update skips the spacing check. E.g. with updateCount 3, interval 10000
			// and 4000 ms since the last send, the task is rescheduled to run in 6000 ms.
			if (QosStatistic.getUpdateCount(this.stat) != 0 && sinceLast < interval) {
				EngineLog.logInfo("Could not send qosupdate2 message as it only " + BinaryUnits.format(sinceLast) + " since last time. \nMinimum interim is " + BinaryUnits.format(interval)
						+ "\nScheduling to try again in " + BinaryUnits.format(interval - sinceLast), 15, QosStatistic.getStreamId(this.stat));
				QosStatistic.getTimer(this.stat).scheduleDelayed(interval - sinceLast, QosStatistic.getUpdateTask(this.stat));
			} else {
				XmlElement cmd = new XmlElement("e");
				cmd.setAttribute("cmd", "qosupdate2");
				// Every enabled counter is written, even a zero one when only the other has data,
				// and each is reset after reading so the next update carries only new counts.
				if (this.stat.reportBuffering) {
					cmd.setAttribute("bufcount", QosStatistic.getBufferCount(this.stat) + "");
					cmd.setAttribute("bufmillis", QosStatistic.getBufferMillis(this.stat) + "");
					QosStatistic.setBufferCount(this.stat, 0L);
					QosStatistic.setBufferMillis(this.stat, 0L);
				}

				if (this.stat.reportDropped) {
					cmd.setAttribute("droppedframes", QosStatistic.getDroppedFrames(this.stat) + "");
					QosStatistic.setDroppedFrames(this.stat, 0L);
				}

				// tsnow uses wall-clock time, while the spacing check uses the component
				// timestamp.
				cmd.setAttribute("tsnow", System.currentTimeMillis() + "");
				EngineLog.logInfo("Sending qosupdate2 message: " + cmd.toPrettyString(), 15, QosStatistic.getStreamId(this.stat));
				// lastUpdateTime and updateCount advance before sending; this run schedules no
				// follow-up after a send.
				QosStatistic.setLastUpdateTime(this.stat, QosStatistic.getPlaySession(this.stat).component.getTimestamp());
				QosStatistic.setUpdateCount(this.stat, QosStatistic.getUpdateCount(this.stat) + 1);
				QosStatistic.getPlaySession(this.stat).sendMessage(cmd);
			}
		}
	}

	QosUpdateTask(QosStatistic qosStatistic) {
		this.stat = qosStatistic;
	}
}
