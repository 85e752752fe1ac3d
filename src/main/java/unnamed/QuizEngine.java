/*
 * Runs the application from one background thread that wakes every 50 ms and acts on the shared
 * static short state, moving it on with compareAndSetState so that each step of a screen runs
 * once. Many states come in pairs: the first calls tryTransition to reset the CancelCheck worker
 * and advance, and the next calls dispatchState, which reads the worker's result code and jumps to
 * a success, option or failure state. Most public load and save methods pass that same CancelCheck
 * to screen and manager objects. startGame must run before any state that uses menuScreen,
 * gameScreen or prefsScreen, and the class owns one static theme Player that the theme methods and
 * playerUpdate create and close.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;
import com.velrerix.mguess.MGuessMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Central game controller. It runs a polling thread that reads events from
 * CancelCheck and advances a numeric state machine, and it owns the theme
 * music player.
 */
public final class QuizEngine implements Runnable, PlayerListener, CommandListener {
	/**
	 * Written only under the class lock by compareAndSetState and setState, but read without the
	 * lock by run and commandAction; the main loop ends once it is -99 or lower.
	 */
	public static short state = -9999;
	/**
	 * Only read here, in state 495, where a value of 468 sends the machine back to 467.
	 */
	public static short pendingState = -9999;
	/**
	 * Set by resetIdleTimer and measured by getIdleTime; states 62 and 495 wait until enough time
	 * has passed since the last reset.
	 */
	public static long lastActivityTime;
    /**
     * Static but assigned in the constructor, so getAppProperty and quit depend on a QuizEngine
     * having been built first.
     */
    private static MGuessMIDlet midlet;
    private static Display display;
    private Thread thread = null;
    /**
     * Created in the constructor and shared by tryTransition, dispatchState, handleKeyPress and
     * the load and save methods.
     */
    private static CancelCheck input = null;
    private static MainCanvas screenCanvas;
    /**
     * State to return to, set before some of the edit dialogs are shown.
     */
    public static short returnState = -9999;
    /**
     * Read once when the class loads; the two tone directory constants below are built from it by
     * concatenation, so they follow whatever the property holds.
     */
    public static String tonesDir = System.getProperty("fileconn.dir.tones");
    /* Tone directories */
    public static final String ringtonesDir = tonesDir + "predefringtones/";
    public static final String defaultRingtone = Strings.get(116);
    public static final String alertTonesDir = tonesDir + "predefalerttones/";
    public static final String defaultAlert = Strings.get(8);
    /**
     * When true, run sleeps and goes straight to the next pass, skipping the switch, the repaint
     * and the backlight refresh.
     */
    public boolean paused = false;

    /**
     * Creates the input thread, the canvas and the splash screen, starts the
     * main loop and turns the backlight on.
     */
    public QuizEngine(MGuessMIDlet midlet) throws Exception {
    	// Assigns the static field through the instance, so the last constructed engine's midlet
    	// is the one that every static method uses.
    	this.midlet = midlet;
    	// Passing the current state as the expected value makes this an unconditional set to 0,
    	// and it cannot race because the loop thread has not started yet.
    	compareAndSetState((short) 0, state);
    	// Setup and start CancelCheck
	input = CancelCheck.create(this);
    	
    	// The display and the canvas must exist before the thread starts, because run calls
    	// screenCanvas.repaintIfNeeded on every pass.
    	display = Display.getDisplay(midlet);
	screenCanvas = new MainCanvas(display);//main canvas of this application
	// create the splash screen
	splashScreen = new SplashScreen(); 
	// Started last, after input, display, canvas and splash screen are assigned, since the first
	// pass of run may use any of them.
	thread = new Thread(this);
    	thread.start();
	
	// Turn on the screen light
	try { DeviceControl.setLights(0, 100); }
	catch (Exception e) { }
	// Starts the 5 second backlight timer, so the first refresh in run comes about 5000 ms after
	// construction.
	lastLightsTime = System.currentTimeMillis();
    }
    
    public static String getAppProperty(String key) {
        return midlet.getAppProperty(key);
    }

    /**
     * Main loop. Wakes every 50 ms, advances the state machine and keeps the
     * backlight on, until the state drops to -99 or below.
     */
    public final void run() {
		// state is a static field, so this.state reads the same value that every other thread
		// sets.
		while (this.state > -99) {
		    try {
		    	// An interrupt during the sleep is ignored and the loop simply goes on to the
		    	// switch.
		    	Thread.sleep(50L);
		    } catch (InterruptedException ex) {
		    }
		// continue also skips the repaint and the backlight refresh at the end of the pass.
		if(paused)//skip the state machine while paused
		    continue;
		// Any state without a case falls to default and does nothing, so the loop idles there
		// until another thread sets a listed state.
		switch (state) {
	    // Moving to 3 arms commandAction, which quits the midlet only while state is 3.
	    case 2:
		 if ( compareAndSetState((short) 3, (short) 2))
			 {
					Alert alert = new Alert("Error! Unable to load application");
					display.setCurrent(alert);
				}
	    		break;
			case 10:
				MainCanvas.setKeyDelay(0L);
				if ( compareAndSetState((short) 11, (short) 10))
				{
				MainCanvas.setScreen(gameScreen);
			}
		    break;
			case 12:
				 if ( compareAndSetState((short) 13, (short) 12))
				 { 
					helpScreen = new OptionsScreen();
					MainCanvas.setScreen(helpScreen);
					
				}
				break;
			// The media player is stopped on every pass in 16, but the screen change and cleanup
			// run once, because only the first compareAndSetState from 16 succeeds.
			case 16:
				if (menuScreen != null) {
					menuScreen.stopPlayer();
				}
			     if ( compareAndSetState((short) 11, (short) 16))
			     {
					MainCanvas.setScreen(gameScreen);			     	
					cleanup();
			     }	
			    break;
			
			// setScreen runs whether or not tryTransition advanced, so while the state stays 51
			// each pass installs a new HourglassAnimation.
			case 51:
				 tryTransition((short) 52, (short) 51);
		        MainCanvas.setScreen(new HourglassAnimation());
			break;
			// An inline form of dispatchState: code 4 goes to 202 if a preference load is pending,
			// else to 403, and any other non-negative code goes to 53; a negative code means no
			// result yet and the state stays 52.
			case 52:
				byte code;
		        if ((code = input.consumeState()) > -1) {
		            if (code == 4) {
		                if (prefsScreen.pending) {
		                    compareAndSetState((short) 202, (short) 52);
		                } else {
		                    compareAndSetState((short) 403, (short) 52);
		                }
		            } else {
		                compareAndSetState((short) 53, (short) 52);
		            }
		        }
			break;
			case 53:
		        if (compareAndSetState((short) 54, (short) 53)) {
		            gameScreen.showContinueError();
		        }
			break;
			case 56:
			 tryTransition((short) 57, (short) 56);
			break;
			// Only code 4 moves on, to 101; codes 3 and 5 hit the -99 targets and the state stays
			// 57 to be polled again.
			case 57:
				dispatchState((short) 57, (short) 101, (short) -99, (short) -99);
			break;
			// After falling through, tryTransition compares against 58, so it acts only if state
			// already reads 58, not when this case just moved it to 102.
			case 141:
				 if ( compareAndSetState((short) 102, (short) 141))
			     {
					quizScreen.enterBrowser();
			     }
				 // falls through
			case 58:
				tryTransition((short) 59, (short) 58);
			break;
			case 59:
				 dispatchState((short) 59, (short) 145, (short) -99, (short) -99);
			break;
			// The idle timer is reset once on the move to 62, and state 62 then waits about 3000
			// ms before moving to 16.
			case 61:
				 if ( compareAndSetState((short) 62, (short) 61))
				 {
					 resetIdleTimer();
				 }
			        // play theme at game start
			        playTheme(true);
			break;
			// Example: resetIdleTimer at time t in state 61 means the move to 16 happens on the
			// first pass after t plus 3000 ms, at most one 50 ms sleep later.
			case 62:
				if (getIdleTime() > 3000l) {
		        	 compareAndSetState((short) 16, (short) 62);
		         }
			break;
			case 101:
				 if ( compareAndSetState((short) 102, (short) 101))
			     {
					quizScreen.enterBrowser();
			     }
			break;
			case 103:
				 tryTransition((short) 104, (short) 103);
			break;
		    case 104:
		        // 108 is handed to FileManager as the code-5 target; 60 only enables the code-3
		        // path in handleKeyPress.
		        handleKeyPress((short) 108, (short) 60);
			break;
			// The exit code is read after the state moves, so the search result shows whatever
			// WorkerThread last reported.
			case 108:
                if (compareAndSetState((short) 109, (short) 108)) {
                    quizScreen.showSearchResult(WorkerThread.getExitCode());
                }
			break;
			case 113:
				tryTransition((short) 114, (short) 113);
			break;
		        case 114:
		            handleKeyPress((short) 108, (short) 60);
			break;
			// The fall-through then checks for 116, which state cannot read if dispatchState just
			// moved it to 16.
			case 413:
				dispatchState((short) 413, (short) 16, (short) 16, (short) -99);
				// falls through
			case 116:
				tryTransition((short) 117, (short) 116);
			break;
			case 117:
				 // Code 4 closes the browser through 118, and code 5 goes to 127 to show a
				 // message.
				 dispatchState((short) 117, (short) 118, (short) 127, (short) -99);
			break;
		    case 118:
		        if (compareAndSetState((short) 119, (short) 118)) {
		            quizScreen.closeBrowser();
		        }
			break;
			case 120:
				 tryTransition((short) 121, (short) 120);
			break;
			case 121:
				dispatchState((short) 121, (short) 129, (short) 127, (short) -99);
			break;
			case 123:
				 tryTransition((short) 124, (short) 123);
			break;
			case 124:
				 dispatchState((short) 124, (short) 400, (short) 125, (short) -99);
			break;
			case 125:
				 if ( compareAndSetState((short) 126, (short) 125))
			     {
					quizScreen.showSummary();
			     }
			break;
			// The message text depends on FileManager's status; the compareAndSetState after it
			// makes the message show once per entry into 127.
			case 127:
				String value;
			        if (quizScreen.getStatus() == 101) {
			            value = Strings.get(73);
			        } else {
			            value = Strings.get(94);
			        }
			        quizScreen.showMessage(value);
			        compareAndSetState((short) 128, (short) 127);
			break;
			case 129:
				 if ( compareAndSetState((short) 102, (short) 129))
			     {
					quizScreen.showBrowser();
			     }
			break;
			case 135:
				 tryTransition((short) 136, (short) 135);
			break;
			case 136:
				 dispatchState((short) 136, (short) 101, (short) 101, (short) -99);
			break;
			case 137:
				 tryTransition((short) 138, (short) 137);
			break;
			case 138:
				 dispatchState((short) 138, (short) 141, (short) 127, (short) -99);
			break;
			case 145:
				 if ( compareAndSetState((short) 146, (short) 145))
			     {
					quizScreen.showListFull();
			     }
			break;
			case 151:
				if ( compareAndSetState((short) 152, (short) 151))
			     {
					quizScreen.showMessage(Strings.get(73));
			     }
			break;
			case 200:
				if ( compareAndSetState((short) 201, (short) 200))
			     {
					prefsScreen.showActionMenu(false);
			     }
			break;
			// State is not changed here, so continueLoadedGame runs on every pass until some other
			// code moves the state; 403, 410, 442, 448, 449, 469, 475 and 487 work the same way.
			case 202:
				menuScreen.continueLoadedGame();
			break;
			case 400:
				 tryTransition((short) 401, (short) 400);
			break;
			case 401:
				 dispatchState((short) 401, (short) 403, (short) 519, (short) -99);
			break;
			case 403:
				menuScreen.tick();
			break;
			case 405:
				 tryTransition((short) 406, (short) 405);
			break;
			case 406:
				 dispatchState((short) 406, (short) 16, (short) 407, (short) -99);
			break;
			case 407:
				 if ( compareAndSetState((short) 408, (short) 407))
			     {
					gameScreen.showMemoryError();
			     }
			break;
			case 410:
				Settings.getInstance().openScreen();
			break;
			case 412:
				tryTransition((short) 413, (short) 412);
			break;
			case 438:
				if (compareAndSetState((short) 439, (short) 438)) {
				    // toneManager must be set here or in loadHighScores before states 442 to 450
				    // and 527, which call it without a null check.
				    toneManager = AppController.getInstance();
				    toneManager.showNavigator();
				}
			break;
			case 440:
				 tryTransition((short) 441, (short) 440);
			break;
		    case 441:
		        dispatchState((short) 441, (short) 442, (short) 527, (short) -99);
		        break;
	        case 442:
		            toneManager.showHighScores();
			break;
			case 444:
				 tryTransition((short) 445, (short) 444);
			break;
	        case 445:
	 		        dispatchState((short) 445, (short) 450, (short) 512, (short) -99);
	 		        break;
			case 446:
				 tryTransition((short) 447, (short) 446);
			break;
			case 447:
				 dispatchState((short) 447, (short) 449, (short) 448, (short) -99);
			break;
			case 448:
				toneManager.showLoadFailure();
			break;
			case 449:
				toneManager.showResultsForm();
			break;
			case 450:
				if ( compareAndSetState((short) 443, (short) 450))
	            {
			    	toneManager.showInfo();
	            }
			break;
		    case 452:
			        prefsScreen.showActionMenu(true);
			        compareAndSetState((short) 453, (short) 452);
			break;
			case 455:
				// With no saved records, a placeholder Profile with a generated name is made and
				// the flow goes to 461; otherwise the existing editor is shown and the state moves
				// to 456.
				if (prefsScreen.records.length < 1) {
				// Create a placeholder entry
				   Profile newEntry = new Profile();
				     prefsScreen.currentRecord = newEntry;
				    // Preload name editor with auto-generated placeholder
				     prefsScreen.editorScreen.initialText = prefsScreen.nextAvailableName();
				     prefsScreen.currentRecord.name = prefsScreen.nextAvailableName();
				     compareAndSetState((short) 461, (short) 455);

 			         break;
				}
			    prefsScreen.showEditor();
			    compareAndSetState((short) 456, (short) 455);
			break;
			case 458:
				 tryTransition((short) 459, (short) 458);
			break;
			case 459:
				 // The form editor is prepared before the canvas is put back on the display, and
				 // the state then moves to 463.
				 dispatchState((short) 459, (short) 455, (short) 526, (short) -99);
			break;
			case 461:
				prefsScreen.showFormEditor();
			    display.setCurrent(screenCanvas);
			    compareAndSetState((short) 463, (short) 461);
			break;
			case 464:
				prefsScreen.showNameBox();
			    compareAndSetState((short) 465, (short) 464);
			break;
			case 465:
				display.setCurrent(prefsScreen.nameBox);
			    compareAndSetState((short) 466, (short) 465);
			break;
			case 467:
				prefsScreen.resetEditor();
			    MainCanvas.setScreen(prefsScreen.editorScreen);
			    display.setCurrent(screenCanvas);
			    compareAndSetState((short) 468, (short) 467);
			break;
				case 469:
			    	prefsScreen.confirmSelection();	
			break;
			case 470:
				prefsScreen.buildReplaceAlert();
			    compareAndSetState((short) 471, (short) 470);
			break;
			case 471:
			    display.setCurrent(prefsScreen.alert);
			    compareAndSetState((short) 472, (short) 471);
			break;
			case 473:
				prefsScreen.setupRenameBox();
			    getDisplay().setCurrent(prefsScreen.playerNameBox);
			    compareAndSetState((short) 474, (short) 473);
			break;
			case 475:
				prefsScreen.submitName();
			break;
			case 476:
				prefsScreen.buildNameUsedAlert();
			    compareAndSetState((short) 477, (short) 476);
			break;
			case 477:
			     display.setCurrent(prefsScreen.alert);
			     compareAndSetState((short) 478, (short) 477);
			break;
			case 479:
				prefsScreen.buildErrorAlert();
			     compareAndSetState((short) 480, (short) 479);
			break;
			case 480:
			    display.setCurrent(prefsScreen.alert);
			    compareAndSetState((short) 481, (short) 480);
			break;
			case 482:
				 prefsScreen.askAddPlayer();
			     display.setCurrent(screenCanvas);
			     compareAndSetState((short) 484, (short) 482);
			break;
			case 485:
				tryTransition((short) 486, (short) 485);
			break;
			case 486:
				// returnState is set before dispatching, so whichever target follows (487 on code
				// 4, 506 on code 5) can tell where to go afterwards.
				returnState = 467;
			     dispatchState((short) 486, (short) 487, (short) 506, (short) -99);
			break;
			case 487:
				display.setCurrent(screenCanvas);
			     prefsScreen.showTeamSaved();
			break;
			case 488:
				prefsScreen.askRestartTeam();
			     compareAndSetState((short) 489, (short) 488);
			break;
			case 490:
				prefsScreen.showNameList();
				compareAndSetState((short) 491, (short) 490);
				break;
			case 491:
			     compareAndSetState((short) 492, (short) 491);
		    break;
			case 493:
				tryTransition((short) 494, (short) 493);
			break;
			case 494:
				// The idle timer is reset on every pass in 494, so the 2 second wait in 495 counts
				// from the last pass spent here.
				dispatchState((short) 494, (short) 495, (short) -99, (short) -99);
				resetIdleTimer();
			break;
			case 495:
				// Checked first, so a pending 468 returns to the editor at 467 without showing the
				// deleted message.
				if (pendingState == 468) {
					   compareAndSetState((short) 467, (short) 495);
					   break;
					  }
					  prefsScreen.actionScreen.showTeamDeleted();

					  // Example: 2000 ms after leaving 494, remaining records send the flow to 455
					  // and an empty list sends it to 452; until then the message is shown again
					  // on every pass.
					  if (getIdleTime() > 2000L) {
					   if (prefsScreen.records.length > 0) {
					    compareAndSetState((short) 455, (short) 495);
					    break;
					   }
					   compareAndSetState((short) 452, (short) 495);
					  }
			break;
			case 496:
				MainCanvas.setScreen(prefsScreen.editorScreen);
			    prefsScreen.askDeleteBuddies();
			    display.setCurrent(screenCanvas);
			    compareAndSetState((short) 497, (short) 496);
			break;
			case 499:
				tryTransition((short) 500, (short) 499);
			break;
			case 500:
				// Here returnState is 490, the name list state, for the 501 and 514 paths.
				returnState = 490;
			     dispatchState((short) 500, (short) 501, (short) 514, (short) -99);
			break;
			case 501:
				prefsScreen.showBuddyDeleted();
			     resetIdleTimer();
			     compareAndSetState((short) 502, (short) 501);
			break;
			case 503:
				prefsScreen.askDeleteTeam();
			     compareAndSetState((short) 505, (short) 503);
			break;
			case 506:
				resetIdleTimer();
			     display.setCurrent(screenCanvas);
			     prefsScreen.editorScreen.showSaveFailure();
			     compareAndSetState((short) 507, (short) 506);
			break;
			case 508:
				resetIdleTimer();
			    prefsScreen.actionScreen.showLastMessage();
			    compareAndSetState((short) 509, (short) 508);
			break;
			case 510:
				 prefsScreen.askDeleteBuddy();
			        compareAndSetState((short) 511, (short) 510);
			break;
		    case 512:
		            if (compareAndSetState((short) 513, (short) 512)) {
		                gameScreen.showFailure();
		            }
		    break;
			case 514:
				prefsScreen.showFailure();
			    compareAndSetState((short) 515, (short) 514);
			break;
			case 517:
				prefsScreen.showPlayerInTeam();
			    compareAndSetState((short) 518, (short) 517);
			break;
			case 519:
				if ( compareAndSetState((short) 520, (short) 519))
			     {
					quizScreen.showSoundError();
			     }
			break;
			case 521:
				 prefsScreen.showReplacePanel();
			        compareAndSetState((short) 522, (short) 521); 
			break;
			case 523:
				 tryTransition((short) 524, (short) 523);
			break;
			case 524:
				dispatchState((short) 524, (short) 404, (short) 525, (short) -99);
			break;
			case 525:
				 FolderBrowser.setActive(false);
				 compareAndSetState((short) 404, (short) 525);
			break;
			case 526:
				 // An exit code of -4 leads to the save failure state 506; any other code goes to
				 // the generic failure 514.
				 returnState = 452;
	                if (WorkerThread.exitCode == -4) {
	                    compareAndSetState((short) 506, (short) 526);
	                } else {
				             compareAndSetState((short) 514, (short) 526);
	                }
			break;
			case 527:
				toneManager.showTablesFailure();
				compareAndSetState((short) 528, (short) 527);	
			break;
			case 529:
				 if ( compareAndSetState((short) 530, (short) 529))
			     {
					gameScreen.showFailure();
			     }
			   break;
			case 531:
				tryTransition((short) 532, (short) 531);
			break;
			case 532:
				// Codes 4 and 5 both go to the state held in ScanController.lastKey, read at the
				// time of this call.
				dispatchState((short) 532, ScanController.lastKey, ScanController.lastKey, (short) -99);
			break;
			default:
			    break;
			}
		// Runs after every switch pass, so a screen set inside a case is drawn on the same 50 ms
		// tick.
		screenCanvas.repaintIfNeeded();
		// keep the backlight on, refreshing it every 5 seconds
		if (System.currentTimeMillis() - lastLightsTime > 5L * 1000l) {
			try { DeviceControl.setLights(0, 100); }
			catch (Exception e) { }
			 lastLightsTime = System.currentTimeMillis();
			}
		}
		// allowing CancelCheck to exit
		 input.reset();
		 // Once the loop has ended, waits for the CancelCheck thread to finish; an interrupt while
		 // waiting returns at once.
		 try {
		     input.join();
		 } catch (InterruptedException ex) {
		     return;
		 }
		}

    /**
     * The target comes first and the expected value second. Example: with state 10,
     * compareAndSetState(11, 10) sets 11 and returns true, and a second identical call returns
     * false. Being static synchronized, it shares the class lock with setState and tryTransition.
     */
    public static synchronized boolean compareAndSetState(short at, short from) {
        if (from == state) {
            state = at;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets state without checking the current value, so it can override any step in progress.
     */
    public static synchronized void setState(short i) {
        state = i;
    }

    /**
     * Atomically wakes CancelCheck for the job of {@code next} and advances to {@code next}
     * if the current state matches {@code from}. Returns false if the state differs
     * or the worker still holds a result
     */
    private static synchronized boolean tryTransition(short next, short from) {
    	 // reset is called only when the state already matches. The nested swap cannot
    	 // fail, because both methods hold the same class lock.
    	 if (from == state
    			 && input.reset()
    			 ) {
    	     compareAndSetState(next, from);
    	     return true;
    	 }
    	 return false;
    }
    
    /**
     * Polls CancelCheck and moves from {@code from} to {@code eventValue} on
     * code 4, to {@code optionValue} on code 5 and to {@code defaultValue} on
     * code 3; a target of -99 is ignored
     */
    private static void dispatchState(short from, short eventValue, short optionValue, short defaultValue) {
        // Not synchronized itself; each move goes through compareAndSetState, so if state has
        // already left from, the read code changes nothing. Codes other than 3, 4 and 5, or a
        // disabled target, also leave the state where it was.
        byte code;
        if ((code = input.consumeState()) > -1) {
            if (code == 4) {
                compareAndSetState(eventValue, from);
            } else if (optionValue != -99 && code == 5) {
                compareAndSetState(optionValue, from);
            } else if (defaultValue != -99 && code == 3) {
                compareAndSetState(defaultValue, from);
            }
        }
    }
    /**
     * Static, unlike the other screen fields, so that states running before startGame find it
     * null.
     */
    private static MainMenuScreen gameScreen;
    private FileManager quizScreen;
    private MediaController menuScreen;
    private SplashScreen splashScreen;
    private OptionsScreen helpScreen;
    private NameListScreen prefsScreen;
    /**
     * Set only when creating or prefetching the theme throws MediaException, and cleared at the
     * start of startTheme.
     */
    private static boolean themeFailed;
    private static Player themePlayer;
    
    public final void startGame() {
	System.currentTimeMillis();

	// Load saved settings
	Settings.getInstance().load();
	Settings.getInstance().owner = this;
	// A probe only: with autoStart false the player is prefetched and closed again, leaving
	// themeFailed as the result.
	playTheme(false);
	// If theme fails DISABLE Theme
	if (themeFailed && Settings.getInstance().getSettings().musicOn) {
	    Settings.getInstance().getSettings().musicOn = false;
	    Settings.getInstance().apply(input, false);
	}
	menuScreen = MediaController.getInstance();
	menuScreen.createState();
	gameScreen = new MainMenuScreen();
	menuScreen.mainMenu = gameScreen;
	prefsScreen = NameListScreen.getInstance(this);
	menuScreen.request = prefsScreen;
	MainCanvas.setScreen(splashScreen);
	display.setCurrent(screenCanvas);
	// Uses the current state as the expected value, so it sets 61 unless another thread changes
	// state between the read and the lock.
	compareAndSetState((short) 61, state);
    }
    public static void quit() {
	midlet.shutdown();
    }
    /**
     * Absent or any value other than a case-insensitive "True" gives false.
     */
    public static boolean isQuizEnabled() {
	String musicEnabled = getAppProperty("MusicQuiz-Enabled");
	boolean enabled = false;
	if (musicEnabled != null) {
	    if (musicEnabled.equalsIgnoreCase("True")) {
		enabled = true;
	    }
	}
	return enabled;
    }
    
    /**
     * With autoStart true the player is started if music is on, otherwise closed by stopTheme.
     * With false it is prefetched and closed, so only themeFailed records the outcome.
     */
    private void playTheme(boolean autoStart) {
	boolean ok = true;
	themePlayer = Media.createPlayer("/sounds/theme.mid", true, false);
	try {
	    if (themePlayer != null) {
		themePlayer.addPlayerListener(this);
		themePlayer.prefetch(); // to make it simple use prefetch i.e. prepare the player for playback by fetching the resources
		if (autoStart) {
		    if (Settings.getInstance().isMusicOn()) {
			themePlayer.start();
		    } else {
			stopTheme();
		    }
		} else {
		    themePlayer.deallocate();
		    themePlayer.close();
		    themePlayer = null;
		}
	    }
	} catch (MediaException me) {
	    themeFailed = true;
	    ok = false;
	} catch (Exception e) {
	    ok = false;
	}
	// On any exception the player is released and the reference cleared, so isThemePlaying then
	// returns false.
	if (!ok) {
	    themePlayer.deallocate();
	    themePlayer.close();
	    themePlayer = null;
	}
    }
    /**
     * Returns false without touching themeFailed when no player can be created, and true only
     * after start succeeds.
     */
    public final boolean startTheme() {
	themeFailed = false;
	boolean ok = true;
	themePlayer = Media.createPlayer("/sounds/theme.mid", true, false);
	try {
	    if (themePlayer != null) {
		themePlayer.addPlayerListener(this);
		themePlayer.prefetch(); // to make it simple use prefetch i.e. prepare the player for playback by fetching the resources
		themePlayer.start();
	    } else {
		return false;
	    }
	} catch (MediaException me) {
	    themeFailed = true;
	    ok = false;
	} catch (Exception e) {
	    ok = false;
	}
	if (!ok) {
	    themePlayer.deallocate();
	    themePlayer.close();
	    themePlayer = null;
	}
	return ok;
    }
    /**
     * A failing stop is ignored; the player is always deallocated, closed and cleared afterwards.
     */
    public static void stopTheme() {
	if (themePlayer == null) {
	    return;
	}
	try {
	    themePlayer.stop();
	} catch (MediaException e) {
	}
	themePlayer.deallocate();
	themePlayer.close();
	themePlayer = null;
    }
    /**
     * Unlike stopTheme, keeps the player allocated so resumeTheme can start it again from where it
     * stopped.
     */
    public static void stopIfPlaying() {
	if (themePlayer == null) {
	    return;
	}
	try {
	    if (themePlayer.getState() == Player.STARTED) {
		themePlayer.stop();
	    }
	} catch (MediaException e) {
	}
    }
    /**
     * Returns false when start throws MediaException.
     */
    public static boolean resumeTheme() {
	try {
	    themePlayer.start();
	} catch (MediaException e) {
	    return false;
	}
	return true;
    }
    public static void resetIdleTimer() { lastActivityTime = System.currentTimeMillis();
    
    }
    public static long getIdleTime() {return System.currentTimeMillis() - lastActivityTime;
    }
    
    /**
     * Sets quizScreen, which the browser and search states use without a null check.
     */
    public final void prepareSongList() {
	quizScreen = FileManager.getInstance();
	quizScreen.start(input);
    }
    /**
     * The new game starts first and complete on the shared CancelCheck is called after it.
     */
    public final void startNewGame() {
	menuScreen.start();
	input.complete();
    }
    public final void loadGame() {
	menuScreen.loadGame(input);
    }
    public final void loadMarkedFolders() {
	quizScreen.refreshList(input);
    }
    public static void saveSettings() {
	Settings.getInstance().apply(input, true);
    }
    public final void saveMarkedFolders() {
	quizScreen.saveMarkedFolders(input);
    }
    public final void openFolderBrowser() {
	quizScreen.openBrowser(input);
    }
    public final void openChosenFolder() {
	quizScreen.openFolder(input);
    }
    public final void saveGame() {
	menuScreen.saveGame(input);
    }
    public final void fillSongsFromRoots() {
	quizScreen.scanAllFolders(input);
    }
    public final void fillSongsFromMarkedFolders() {
	quizScreen.scanMarkedFolders(input);
    }
    
    public final void loadSavedSongList() {
	quizScreen.loadPreviousPlaylist(input);
    }
    
    public final void saveSongList() {
	quizScreen.savePlaylist();
	input.complete();
    }
    public AppController toneManager;
    /**
     * A positive count from scanLists is reported with complete; zero or a negative value is
     * handed to finish as the result.
     */
    public final void loadHighScores() {
    	toneManager = AppController.getInstance();
		int i = 0;
		if ((i = toneManager.scanLists()) > 0) {
		    input.complete();
		} else {
		    input.finish(i);
		}

    }
    public final void saveHighScore() {
		toneManager = AppController.getInstance();
		toneManager.saveNewScore(input);
	    }
    
    public final void showHighScoreEntry() {
	toneManager.showSelectedScore(input);
    }
    public static Display getDisplay() { return display;
    }
    
    
    /**
     * While FileManager is busy it returns before reading a code, so the result waits for a later
     * pass. Code 4 restores FileManager, code 5 with onNext set forwards onNext, code 3 with
     * onBack set also restores, and any other code is ignored.
     */
    private void handleKeyPress(short onNext, short onBack) {
    if (FileManager.isBusy()) 
	{ return; 
	}
        byte code;
		if ((code = input.consumeState()) > -1) {
		    if (code != 4) {
		 if (onNext != -99 && code == 5) {
		        quizScreen.dispatchKey(onNext);
		        return;
		    } else if (onBack == -99 ||
		               code != 3) {
		        return;
		    }
		}
	quizScreen.restoreState();
	  }
		
    }
    /**
     * Events from other players are ignored. At the end of media or a stop time the listener is
     * removed and the player closed and cleared; a lost device goes through stopTheme.
     */
    public final void playerUpdate(Player player, String s, Object src) {
	if (player == themePlayer) {
	    if ("stoppedAtTime".equals(s) || s == PlayerListener.END_OF_MEDIA) {
		themePlayer.removePlayerListener(this);
		themePlayer.deallocate();
		themePlayer.close();
		themePlayer = null;
	    } else if (s == PlayerListener.DEVICE_UNAVAILABLE) {
		themePlayer.removePlayerListener(this);
		stopTheme();
	    }
	}
    }
 
    public final void commandAction(Command command, Displayable screen) {
	// Acts only in state 3, the error state entered from 2.
	if (state == 3) {
	    quit();
	}
    }
    /**
     * Works only while the theme is playing: it saves the media time, stops, sets the level mapped
     * by Settings, seeks back and restarts. With no VolumeControl it just restarts at the same
     * time.
     */
    public static void setVolume(byte volume) {
	try {
	    if (themePlayer != null && themePlayer.getState() == Player.STARTED) {
		long mediaTime = themePlayer.getMediaTime();
		themePlayer.stop();
		VolumeControl vc;
		if ((vc = (VolumeControl)themePlayer.getControl("VolumeControl")) != null) {
		    vc.setLevel(Settings.getInstance().volumeFor(volume));
		}
		themePlayer.setMediaTime(mediaTime);
		themePlayer.start();
	    }
	} catch (MediaException me) {
	}
    }
    /**
     * Drops the options and splash screens, releases settings resources and resets the media
     * controller before asking for garbage collection.
     */
    private void cleanup() {
	helpScreen = null;
	splashScreen = null;
	Settings.getInstance().release();
	menuScreen.reset();
	System.gc();
    }
    
    public final void loadTeams() { prefsScreen.loadTeams(input);
    }
    public final void saveTeam() {
	prefsScreen.saveTeam(input);
    }
    public final void deleteTeam() {
	prefsScreen.deleteTeam(input);
    }
    public final void saveBuddies() {prefsScreen.saveBuddyNames(input);
    }
    public static boolean isThemeFailed() {return themeFailed;
    }
    /**
     * True whenever a player object exists, including one only paused by stopIfPlaying.
     */
    public static boolean isThemePlaying() {
	if (themePlayer == null) {
	    return false;
	}
	return true;
    }
	/**
	 * Time of the last backlight refresh, set in the constructor and in run.
	 */
	private long lastLightsTime;
}
