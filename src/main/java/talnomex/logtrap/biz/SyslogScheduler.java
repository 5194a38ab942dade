/*
 * Sends timed notifications to listeners and can fetch named log files over FTP. A start method
 * schedules a task, and each firing sends a SchedulerEvent to every registered listener. download
 * needs setData first: it looks the project up by name and resolves each file pattern to a dated
 * name with getFileParsing. It then fetches the exact match into the save path. Listener
 * registration and dispatch share one Vector.
 */
package talnomex.logtrap.biz;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPTransferType;

import talnomex.logtrap.common.ProjectHandler;
import talnomex.logtrap.common.ProjectListXmlParser;
import talnomex.logtrap.event.SchedulerEvent;
import talnomex.logtrap.event.SchedulerListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import org.tiling.scheduling.Scheduler;
import org.tiling.scheduling.SchedulerTask;

public class SyslogScheduler {
	private final Scheduler scheduler = new Scheduler();
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss.SSS");

	//다운받은 날자 패턴을 얻기 위한 클래스
	private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH");

	private final int week;
	private final int hourOfDay;
	private final int minute;
	private final int second;
	/**
	 * project and files are set by setData and read by download, so setData must be called before
	 * download.
	 */
	private String project;
	private String server;
	private Object[] files;
	private ProjectHandler handler;
	/**
	 * Listeners are held as Objects; schedulerEvent casts each one to SchedulerListener, so
	 * anything else that was added fails with ClassCastException at dispatch.
	 */
	private Vector vcListener = new Vector();
	
	public SyslogScheduler(ProjectHandler handler, int minute, int second) {
		this(handler, 0, minute, second);
	}
	
	public SyslogScheduler(ProjectHandler handler, int hourOfDay, int minute, int second) {
		this(handler, 0, hourOfDay, minute, second);
	}

	public SyslogScheduler(ProjectHandler handler, int week, int hourOfDay, int minute, int second) {
		this.week = week;
		this.hourOfDay = hourOfDay;
		this.minute = minute;
		this.second = second;
		this.handler = handler;
	}

	public void setData(String project, String server, Object[] files) {
		this.project = project;
		this.server = server;
		this.files = files;
	}

	/**
	 * scheduler event에 대한 listener 추가
	 * @param lst
	 */
	public void addSchedulerListener(Object lst) {
		// Duplicates by equals are ignored, so a listener is notified at most once per event.
		if (!vcListener.contains(lst)) {
			vcListener.add(lst);
		}
	}
	
	/**
	 * scheduler event에 대한 listener 삭제
	 * @param lst
	 */
	public void removeSchedulerListener(Object lst) {
		if (vcListener.contains(lst)) {
			vcListener.remove(lst);
		}
	}	
	
	/**
	 * 설정된 분이 될때마다 날린다.
	 */
	public void schedulerEvent() {
		SchedulerEvent event = new SchedulerEvent(this);
		
		// Dispatch walks a copy, so a listener may add or remove listeners inside fireScheduler
		// without disturbing this loop; such changes take effect from the next event.
		Vector vcTmp = (Vector)vcListener.clone();

		Iterator iter = vcTmp.iterator();
		while (iter.hasNext()) {
			SchedulerListener slistener = (SchedulerListener)iter.next();
			slistener.fireScheduler(event);
		}
	}
	
	public void startHour() {
		// Fires at minute:second of every hour, first at the next such time after now, as
		// HourIterator computes.
		scheduler.schedule(new SchedulerTask() {
			public void run() {
				hourAlarm();
			}

			private void hourAlarm() {
				System.out.println("Wake up! It's " + dateFormat.format(new Date()));
				//scheduler event 발생
				schedulerEvent();
			}

		}, new HourIterator(minute, second));
	}

	public void startDaily() {
		scheduler.schedule(new SchedulerTask() {
			public void run() {
				dailyAlarm();
			}

			private void dailyAlarm() {
				System.out.println("Wake up! It's " + dateFormat.format(new Date()));
				//scheduler event 발생
				schedulerEvent();
			}

		}, new DailyIterator(hourOfDay, minute, second));
	}
	
	public void startWeek() {
		scheduler.schedule(new SchedulerTask() {
			public void run() {
				weekAlarm();
			}

			private void weekAlarm() {
				System.out.println("Wake up! It's " + dateFormat.format(new Date()));
				//scheduler event 발생
				schedulerEvent();
			}

		}, new WeekIterator(week, hourOfDay, minute, second));
	}
	
	public void stop() {
		scheduler.cancel();
	}
	
	public void download() {
		// Shadows the field: the handler is fetched again using the project name from setData.
		ProjectHandler handler = ProjectListXmlParser.getInstance().find(project);
		FTPClient ftp = null;
		
		try {
			ftp = new FTPClient(handler.sFTPServer, handler.iFTPPort);
			ftp.login(handler.sID, handler.sPW);
			// Transfers here are always ASCII, whatever the project's file type.
			ftp.setType(FTPTransferType.ASCII);

			for(int j=0; j<files.length; j++) {
				// Each pattern gets its own dated name and a fresh listing of the login directory.
				String name = getFileParsing(files[j].toString());
				
				String[] list = ftp.dir(); //디렉토리 목록을 가져온다.
				boolean isEmpty = true;

				for (int i=0; i<list.length; i++) {
					// Only an exact name match counts, and the loop stops at the first one; the
					// file is saved as sFTPSavePath plus the separator plus the name.
					if (list[i].equals(name)) {
						isEmpty = false;
						ftp.get(handler.sFTPSavePath + File.separator + name, name);
						break;
					}
				}

				if (isEmpty) {
					System.out.println(name + " 파일이 서버에 존재하지 않습니다.");
				}
			}
		} catch (Exception ex) {
			// Any failure skips all remaining patterns, because the loop sits inside the single
			// try.
			System.err.println("서버에 연결이 안되었습니다. 다시확인하십시오.");
			System.out.println("[FTPScheduler][download] Exception : " + ex.getMessage());
		} finally {
			try {
				if (ftp != null) ftp.quit();
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * 파일을 다운받을 패턴을 파싱해주는 함수
	 */
	private String getFileParsing(String file) {
		String name = "";
		int index = 0;
		// Text before the first brace is kept as a prefix: "app_{date-1}{yyyy}{mm}{dd}.log" gives
		// prefix "app_", offset "date-1" and tail ".log".
		String prefix = file.substring(0,  index = file.indexOf("{", index));
		String dday = file.substring(index + 1, index = file.indexOf("}", index));
		String year = file.substring(index = file.indexOf("{", index + 1) + 1, index = file.indexOf("}", index));
		String month = file.substring(index = file.indexOf("{", index + 1) + 1, index = file.indexOf("}", index));
		String day = file.substring(index = file.indexOf("{", index + 1) + 1, index = file.indexOf("}", index));
		String hour = "";
		if (file.indexOf("{hh}") != -1) {
			hour = file.substring(index = file.indexOf("{", index + 1) + 1, index = file.indexOf("}", index));
		}
		String tail = file.substring(index + 1);
		index = 0;
		//현재의 년,월,일,시에서 입력된 날짜(시간)만큼 뺀다. 달과 해를 넘어가는 것은 Calendar가 계산한다.
		int n = Integer.parseInt(dday.substring(dday.indexOf("-") + 1));
		Calendar calendar = Calendar.getInstance();
		// An offset starting with "date" counts days, anything else counts hours; Calendar carries
		// the borrow across midnight, month and year, so hour 01 minus 3 becomes hour 22 of the
		// previous day.
		calendar.add(dday.startsWith("date") ? Calendar.DATE : Calendar.HOUR_OF_DAY, -n);
		String currentDate = df.format(calendar.getTime());
		String cYear = currentDate.substring(0, index = currentDate.indexOf("-", index));
		index++;
		String cMonth = currentDate.substring(index, index = currentDate.indexOf("-", index));
		index++;
		String cDay = currentDate.substring(index, index = currentDate.indexOf("-", index));
		index++;
		String cHour = currentDate.substring(index);
		
		//년도 패턴이 yy이면 현재 년도도 두 자리로 바꾸어준다.
		if (year.length() == 2) {
			// Any other year group length, such as "yyyy", keeps all four digits.
			cYear = cYear.substring(2);
		}

		//입력된 날짜를 얻어낸후 패턴파싱을 한다.
		if (file.indexOf("{hh}") != -1) {
			name = prefix + cYear + cMonth + cDay + cHour + tail;
		} else {
			name = prefix + cYear + cMonth + cDay + tail;
		}
		
		return name;
	}
	
	public static void main(String[] args) {
		// Standalone run with no handler and no listeners: it fires at minute 31, second 0 of
		// every hour and only prints the wake-up line.
		SyslogScheduler alarmClock = new SyslogScheduler(null, 31, 0);
		alarmClock.startHour();
	}
}
