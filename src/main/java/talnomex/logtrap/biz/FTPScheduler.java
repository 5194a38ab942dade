/*
 * Downloads one project's log files over FTP on a timer. A start method hands an anonymous task
 * and a time iterator to the Scheduler, and each firing calls download. download logs in with the
 * ProjectHandler settings and uses getFileParsing to turn the file-name pattern into a dated name
 * shifted back by an offset. It then fetches matching remote entries into a per-project local
 * folder. The timing fields are fixed in the constructor, and stop cancels the one Scheduler that
 * every start method uses.
 */
package talnomex.logtrap.biz;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPTransferType;

import talnomex.logtrap.common.ProjectHandler;
import talnomex.logtrap.common.ProjectListXmlParser;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.tiling.scheduling.Scheduler;
import org.tiling.scheduling.SchedulerTask;

public class FTPScheduler {
	private final Scheduler scheduler = new Scheduler();
	/**
	 * Formats the wake-up time for the log lines only; file names are built with df.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss.SSS");

	//다운받은 날자 패턴을 얻기 위한 클래스
	private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH");

	/**
	 * Which timing fields are read depends on the start method: startHour reads minute and second,
	 * startDaily adds hourOfDay, and startWeek adds week.
	 */
	private final int week;
	private final int hourOfDay;
	private final int minute;
	private final int second;
	private ProjectHandler handler;
	
	/**
	 * Hourly form: through the chained constructors, both week and hourOfDay end up 0.
	 */
	public FTPScheduler(ProjectHandler handler, int minute, int second) {
		this(handler, 0, minute, second);
	}
	
	/**
	 * Daily form: week is set to 0.
	 */
	public FTPScheduler(ProjectHandler handler, int hourOfDay, int minute, int second) {
		this(handler, 0, hourOfDay, minute, second);
	}

	public FTPScheduler(ProjectHandler handler, int week, int hourOfDay, int minute, int second) {
		this.week = week;
		this.hourOfDay = hourOfDay;
		this.minute = minute;
		this.second = second;
		this.handler = handler;
	}

	public void startHour() {
		System.out.println("********************************************");
		System.out.println("FTP Start : " + handler.sName);
		System.out.println("Mode : Hour -- time = " + this.minute + " min");
		System.out.println("********************************************");
		
		// HourIterator yields minute:second of each hour, starting with the next such time after
		// now: at 10:45 with minute 30 the first run is 11:30, and at 10:15 it is 10:30.
		scheduler.schedule(new SchedulerTask() {
			public void run() {
				hourAlarm();
			}

			private void hourAlarm() {
				System.out.println("********************************************");
				System.out.println("FTP dowload : " + handler.sName);
				System.out.println("Wake up! It's " + dateFormat.format(new Date()));
				System.out.println("********************************************");
				
				download();
			}

		}, new HourIterator(minute, second));
	}

	public void startDaily() {
		System.out.println("********************************************");
		System.out.println("FTP Start : " + handler.sName);
		System.out.println("Mode : Day -- time = " + this.hourOfDay + " hour");
		System.out.println("********************************************");
		
		// DailyIterator supplies the run times from hourOfDay, minute and second, and each run
		// does the same download as the hourly mode.
		scheduler.schedule(new SchedulerTask() {
			public void run() {
				dailyAlarm();
			}

			private void dailyAlarm() {
				System.out.println("********************************************");
				System.out.println("FTP dowload : " + handler.sName);
				System.out.println("Wake up! It's " + dateFormat.format(new Date()));
				System.out.println("********************************************");
				
				download();
			}

		}, new DailyIterator(hourOfDay, minute, second));
	}
	
	public void startWeek() {
		// Unlike the other start methods, this prints no start banner, and only this one passes
		// week to its iterator.
		scheduler.schedule(new SchedulerTask() {
			public void run() {
				weekAlarm();
			}

			private void weekAlarm() {
				System.out.println("Wake up! It's " + dateFormat.format(new Date()));
				
				download();
			}

		}, new WeekIterator(week, hourOfDay, minute, second));
	}
	
	public void stop() {
		System.out.println("********************************************");
		System.out.println("FTP Stop : " + handler.sName);
		System.out.println("********************************************");
		
		// Cancels the single Scheduler that all start methods of this instance schedule on.
		scheduler.cancel();
	}
	
	/**
	 * Each run opens its own connection. Any exception, including a failed chdir or a malformed
	 * name pattern, lands in the single catch and is reported as a connection failure. The
	 * connection is closed when the run ends.
	 */
	public void download() {
		// Declared outside the try so that the finally block can quit whatever connection was
		// made, even after a later step throws.
		FTPClient ftp = null;
		try {
			
			ftp = new FTPClient(handler.sFTPServer, handler.iFTPPort);
			
			System.out.println("FTP Server : " + handler.sFTPServer);
			System.out.println("FTP Port : " + handler.iFTPPort);
			System.out.println("FTP ID : " + handler.sID);
			System.out.println("FTP PW : ********");
			
			ftp.login(handler.sID, handler.sPW);
			
			// Any mode value other than ACTIVE_MODE falls back to passive, and any file type other
			// than ASCII falls back to binary.
			if (handler.iConnectMode == ProjectHandler.ACTIVE_MODE) {
				ftp.setConnectMode(FTPConnectMode.ACTIVE);
			} else {
				ftp.setConnectMode(FTPConnectMode.PASV);
			}
			
			if (handler.iFileType == ProjectHandler.ASCII) {
				ftp.setType(FTPTransferType.ASCII);
			} else {
				ftp.setType(FTPTransferType.BINARY);
			}

				// The name is resolved before changing directories; in directory mode it holds
				// "dateDir/fileName" and is split further down.
				String name = getFileParsing(handler.sFileNameFormat);
				
				String changeDir = handler.sRemoteDir;
				
				//입력한 디렉토리를 찾아간다.
				if (!changeDir.equals("/")) {
					// A remote dir of exactly "/" leaves the session in the login directory;
					// otherwise the leading slash is dropped so that chdir works relative to it,
					// e.g. "/logs/app" becomes "logs/app".
					if (changeDir.startsWith("/")) {
						changeDir = changeDir.substring(1); //맨 앞의 /를 제거한다.
					}

					ftp.chdir(changeDir);
				}
				
				if (handler.isDir) {
					// Splits at the first slash: "yyMMdd/yyMMddHH.log" enters directory "yyMMdd"
					// and then looks for "yyMMddHH.log" inside it.
					String dir = name.substring(0, name.indexOf("/"));
					name = name.substring(name.indexOf("/") + 1);
					ftp.chdir(dir);
				}
				
				String[] list = ftp.dir(); //디렉토리 목록을 가져온다.
				boolean isEmpty = true;
				String savePath = null;
				
				//ftp에 다운로드받을 디렉토리
				if (handler.sFTPSavePath.endsWith("/")) {
					// The local target is sFTPSavePath plus sName, so projects that share a save
					// path keep separate folders; e.g. "/data/" and "web" give "/data/web".
					savePath = handler.sFTPSavePath + handler.sName;
				} else {
					savePath = handler.sFTPSavePath + File.separator + handler.sName;
				}

				//저장할 디렉토리가 없는 경우 생성한다.
				if (!(new File(savePath)).exists()) {
					(new File(savePath)).mkdirs();
				}

				// Every entry containing the resolved name is downloaded, not just the first, so
				// one run can fetch several files; isEmpty stays true only if none matched.
				for (int i=0; i<list.length; i++) {
					// Skips any listed entry whose local path would resolve outside savePath, such
					// as a name with ".." segments.
					if (!isInsideDir(new File(savePath), new File(savePath, list[i]))) {
						continue;
					}

					//패턴 포함된 이름이 설정된 경우 처리(ymdh부문이 아닌 패턴을 포함시킨 경우)
					if (!handler.sContainFileName.equals("")) {
						// In this branch an entry must contain sContainFileName in its last path
						// part and must also contain the dated name somewhere in the full entry.
						if (new File(list[i]).getName().indexOf(handler.sContainFileName) != -1) {
							if (list[i].indexOf(name) != -1) {
								isEmpty = false;

								// get takes the local path first and the remote name second.
								ftp.get(savePath + File.separator + list[i], list[i]);

								System.out.println("********************************************");
								System.out.println("dowload completed : " + savePath + File.separator + list[i]);
								System.out.println("********************************************");
							}
						}
					} else {
						//일반적인 ymdh만으로 패턴을 구성한 경우의 처리
						if (list[i].indexOf(name) != -1) {
							isEmpty = false;

							ftp.get(savePath + File.separator + list[i], list[i]);

							System.out.println("********************************************");
							System.out.println("dowload completed : " + savePath + File.separator + list[i]);
							System.out.println("********************************************");
						}
					}
				}


				// Reached only when the listing worked but nothing matched; a listing or transfer
				// failure goes to the catch instead.
				if (isEmpty) {
					System.out.println("********************************************");
					System.out.println("FTP dowload : " + handler.sName);
					System.out.println(name + " 파일이 서버에 존재하지 않습니다.");
					System.out.println("********************************************");
				}
		} catch (Exception ex) {
			// The stack trace is printed before the generic banner, so the real cause can be told
			// apart from the connect-failure message.
			ex.printStackTrace();
			System.out.println("********************************************");
			System.out.println("FTP Connect  : " + handler.sName);
			System.err.println("서버에 연결이 안되었습니다. 다시확인하십시오.");
			System.out.println("********************************************");
		} finally {
			try {
				// Errors from quit are swallowed, so a failed logout is never seen by the caller.
				if (ftp != null) ftp.quit();
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Adding the trailing separator stops a sibling with a longer name from passing: base
	 * "/data/web" must not accept "/data/webx/a.log". Canonical paths resolve ".." first, and an
	 * IOException from them ends download through its catch.
	 */
	private static boolean isInsideDir(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * 파일을 다운받을 패턴을 파싱해주는 함수
	 */
	private String getFileParsing(String file) {
		String name = "";
		int index = 0;
		
		// Reads the brace groups in order: first the offset, such as "day-1" or "hh-3", then year,
		// month and day, and an hour group only when "{hh}" appears. Text before the first brace
		// does not appear in the returned name.
		String dday = file.substring(index = file.indexOf("{", index) + 1, index = file.indexOf("}", index));
		String rYear = file.substring(index = file.indexOf("{", index + 1) + 1, index = file.indexOf("}", index));
		String rMonth = file.substring(index = file.indexOf("{", index + 1) + 1, index = file.indexOf("}", index));
		String rDay = file.substring(index = file.indexOf("{", index + 1) + 1, index = file.indexOf("}", index));
		String rHour = "";
		if (file.indexOf("{hh}") != -1) {
			rHour = file.substring(index = file.indexOf("{", index + 1) + 1, index = file.indexOf("}", index));
		}
		// Everything after the last closing brace, e.g. ".log", is appended unchanged after the
		// date digits.
		String tail = file.substring(index + 1);
		
		
		index = 0;
		// Splitting this string at its dashes gives zero-padded parts, e.g. month "03" and hour
		// "09".
		String currentDate = df.format(new Date());
		
		String cYear = currentDate.substring(0, index = currentDate.indexOf("-", index));
		
		index++;
		String cMonth = currentDate.substring(index, index = currentDate.indexOf("-", index));
		
		index++;
		String cDay = currentDate.substring(index, index = currentDate.indexOf("-", index));

		index++;
		String cHour = currentDate.substring(index);
		
		//현재의 년,월,일,시에서 입력된 날짜만큼 뺀다.
		if (dday.startsWith("day")) {
			// The offset is the number after the first dash; any dday not starting with "day" is
			// taken as a count of hours.
			int n = Integer.parseInt(dday.substring(dday.indexOf("-") + 1));
			int iday = Integer.parseInt(cDay) - n;

			// A day below 1 is borrowed from the previous month: day 2 with n=3 gives its last day
			// minus 1. Otherwise, day 5 with n=1 gives "04".
			if (iday < 1) {
				int iMonth = Integer.parseInt(cMonth) - 1;

				if (iMonth < 1) {
					int iYear = Integer.parseInt(cYear) -1;
					cYear = iYear + "";
					iMonth = 12;
				}

				cMonth = iMonth + "";
				if (cMonth.length() == 1) {
					cMonth = "0" + cMonth;
				}
				cDay = (DateTimeUtil.lastDay(Integer.parseInt(cYear), Integer.parseInt(cMonth)) + iday) + "";
			} else {
				cDay = iday + "";
			}

			if (cDay.length() == 1) {
				cDay = "0" + cDay;
			}
		} else {
			int n = Integer.parseInt(dday.substring(dday.indexOf("-") + 1));
			int iHour = Integer.parseInt(cHour) - n;

			// An hour below 0 is borrowed from the previous day: hour 1 with n=3 gives 22. Otherwise,
			// hour 9 with n=2 gives "07".
			if (iHour < 0) {
				int iday = Integer.parseInt(cDay) - 1;

				if (iday < 1) {
					int iMonth = Integer.parseInt(cMonth) - 1;

					if (iMonth < 1) {
						int iYear = Integer.parseInt(cYear) -1;
						cYear = iYear + "";
						iMonth = 12;
					}

					cMonth = iMonth + "";
					if (cMonth.length() == 1) {
						cMonth = "0" + cMonth;
					}
					cDay = DateTimeUtil.lastDay(Integer.parseInt(cYear), Integer.parseInt(cMonth)) + "";
				} else {
					cDay = iday + "";
				}

				if (cDay.length() == 1) {
					cDay = "0" + cDay;
				}

				cHour = (24 + iHour) + "";
			} else {
				cHour = iHour + "";
			}

			if (cHour.length() == 1) {
				cHour = "0" + cHour;
			}
		}
		
		//년도는 항상 yy 두 자리로 바꾸어준다.
		cYear = cYear.substring(2);

		//입력된 날짜를 얻어낸후 패턴파싱을 한다.
		if (file.indexOf("{hh}") != -1) {
			if (handler.isDir) {
				// Directory mode puts a date-only folder first, giving "yyMMdd/yyMMddHH" plus the
				// tail, which download later splits at the slash.
				name = cYear + cMonth + cDay + "/" + cYear + cMonth + cDay + cHour + tail;
			} else {
				name = cYear + cMonth + cDay + cHour + tail;
			}
		} else {
			if (handler.isDir) {
				name = cYear + cMonth + cDay + "/" + cYear + cMonth + cDay + tail;
			} else {
				name = cYear + cMonth + cDay + tail;
			}
		}

		System.out.println("download name : " + name);

		return name;
	}
	
	/**
	 * Runs one project on its own: args[0] names the project, and args[1] becomes user.dir, which
	 * is set before the parser is first used.
	 */
	public static void main(String[] args) {
		//첫번째 파라메터 - 프로젝트 명
		//두번째 파라메터 - user.dir로 사용할 디렉토리
		System.setProperty("user.dir", args[1]);
		FTPScheduler alarmClock = null;
		System.out.println("ProjectListXmlParser.getInstance() : " + ProjectListXmlParser.getInstance().PATH);
		
		ProjectHandler handler = ProjectListXmlParser.getInstance().find(args[0]);
		System.out.println("handler.iScheduleTime : " + handler.iScheduleTime);
		
		// Rule 0 runs daily at hour iScheduleTime; any other rule runs hourly at minute iScheduleTime.
		if (handler.iFTPScheduleRule == ProjectHandler.DAY) {
			alarmClock = new FTPScheduler(handler, handler.iScheduleTime, 0, 0);
			alarmClock.startDaily();
		} else {
			// The three-argument constructor puts iScheduleTime in the minute slot and leaves
			// hourOfDay at 0.
			alarmClock = new FTPScheduler(handler, handler.iScheduleTime, 0);
			alarmClock.startHour();
		}
	}
}
