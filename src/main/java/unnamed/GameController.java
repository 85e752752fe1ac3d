/*
 * Runs a song-title quiz: start or restore sets up the song list and five title choices,
 * startQuestion plays a ten-second clip of the current song, and the answer callbacks (addScore,
 * onWrongAnswer, pauseGame) record the outcome before onTimeout or skipQuestion moves on through
 * nextStep. The int field state tracks the question phase (3 loading, 7 dialog, 4 playing, 5
 * scored, 1 answered without score, 2 finished), while stage is the song being asked and is
 * advanced by playSound. When a team profile is set, each answer also updates the current member's
 * entry, and three passes over the members end the game. saveState and restore write and read this
 * progress through PlayerState.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.StopTimeControl;

public final class GameController
{

    /**
     * Song index behind each of the five choices, parallel to choices; 99 marks a slot with no
     * title, and saveState and restore carry this array across a save.
     */
    private int choiceIndexes[];
    private MediaController mediaController;
    private QuizScreen view;
    public Profile team;
    public String words[];
    private String[] choices;
    /**
     * Slot in choices that holds words[stage], the correct title; set by shuffleChoices or taken
     * back from a save.
     */
    private int answerIndex;
    private Random random;
    /**
     * Index into words of the song being asked; playSound increments it after starting the clip,
     * so while and after a question plays it points one past that song.
     */
    public byte stage;
    private SongList songList;
    private Player player;
    public short score;
    public byte correctAnswers;
    private Settings storage;    
    private boolean vibrate;
    public boolean paused;    
    /**
     * Phase read from a save by restore; startQuestion ends the game at once when it is 2.
     */
    public int mode;
    public int round;
    public int state;
    /**
     * Position in team.entries of the member being asked; -1 until the first nextQuestion call
     * moves it to 0.
     */
    public int currentIndex;

    public GameController(MediaController mediaController)
    {
        this.mediaController = mediaController;

        view = new QuizScreen(this);

        choices = new String[5];
        random = new Random();

        storage = Settings.getInstance();

        choiceIndexes = new int[5];

        // 99 marks an empty choice slot
        for (int i = 0; i < 5; i++)
        {
            choiceIndexes[i] = 99;
        }
    }

    public final void start()
    {
        stage = 0;
        answerIndex = 0;
        score = 0;
        correctAnswers = 0;
        songList = mediaController.options;
        words = songList.getTitles();
        songList.getStartOffsets();
        vibrate = storage.isVibrateEnabled();

        // Choices are drawn here with stage 0 as the answer, so the first song is the first
        // question.
        shuffleChoices();
        view.startQuiz(choices);

        currentIndex = -1;
        round = 1;

    }

    public final void restore(PlayerState state)
    {
        // Field pairs mirror saveState: mode holds the saved stage, level the score, flags the
        // correct count and quizState the phase.
        stage = state.mode;
        score = state.level;
        correctAnswers = state.flags;
        mode = state.quizState;
        vibrate = storage.isVibrateEnabled();
        answerIndex = 0;
        songList = mediaController.options;
        words = songList.getTitles();
        songList.getStartOffsets();

        // A save taken while loading, in the dialog or during playback rebuilds the same five
        // choices from the saved slot indexes, with 0x63 (the 99 empty marker) shown as an empty
        // string. In all three phases the saved stage is the song of the interrupted question, so
        // the next playSound replays it.
        if (mode == 4 || mode == 3 || mode == 7)
        {
            choiceIndexes = state.slots;

            choices = new String[5];

            for (int i = 0; i < 5; i++)
            {
                if (choiceIndexes[i] == 0x63)
                {
                    choices[i] = "";
                }
                else
                {
                    choices[i] = words[choiceIndexes[i]];
                }
            }
            view.startQuiz(choices);

            view.remaining = state.offset;
            answerIndex = state.length;
            return;
        }

        // For a question already answered the saved stage is that song, so stage moves to the next
        // song and fresh choices are drawn; other phases, 2 included, leave the choices as they
        // are.
        if ((mode == 1 || mode == 5))
        {
            stage++;
            shuffleChoices();
            view.startQuiz(choices);

        }
    }

    public final void setTimeLimit(byte level, boolean pending)
    {
        if (view != null)
        {
            view.setTimeLimit(level, pending);
        }
    }

    public final void showLoading()
    {
        state = 3;
        MainCanvas.setScreen(view);
    }

    public final void showQuestion()
    {
        String cat = team.entries[currentIndex].text;

        // Dialog and caption both show the round as n/3, so round 2 reads "2/3"; team must be set
        // and currentIndex in range.
        view.setDialogMessage(Strings.get(107, new String[]
                {
                    cat
                }), Strings.get(149, new String[]
                {
                    String.valueOf(round) + "/" + 3
                }));

        view.setCaption(cat, String.valueOf(round) + "/" + 3);
        state = 7;
        MainCanvas.setScreen(view);
        // The quiz view is set first and the dialog last, so the dialog is the screen left
        // showing.
        MainCanvas.setScreen(view.quizDialog);
    }

    /**
     * Walks the team over three rounds; with 4 entries the fifth call starts round 2 at index
     * 0, and passing round 3 ends the game.
     */
    public final void nextQuestion()
    {
        currentIndex++;
       
        if (currentIndex == team.count)
        {
            round++;
            currentIndex = 0;
           
            if (round > 3)
            {
                finishGame();
                return;
            }
        }
        
        showQuestion();       
    }

    public final synchronized void startQuestion()
    {
        // Mode 2 comes from a save taken after the last song was answered, so nothing is left to
        // play.
        if (mode == 2)
        {
            finishGame();
            return;
        }
        // A second call while the clip is playing is ignored, so the timer and player are not
        // started twice.
        if (state == 4)
        {
            return;
        }

        view.startTimer();
        state = 4;
      
        // The view is shown only if playback started; on failure playSound has already put up an
        // error message.
        if (prepareRound(true))
        {
            MainCanvas.setScreen(view);
        }

    }

    public final synchronized void skipQuestion()
    {
        // Skipping is refused while a clip plays; after the last song it ends the game instead of
        // drawing new choices.
        if (state == 4)
        {
            return;
        }
        if (stage == words.length)
        {
            finishGame();
            return;
        }
       
      
        nextStep();
    }

    private boolean prepareRound(boolean playSound)
    {
        boolean res = true;
        
        // The view always gets the current choices; nextStep passes false so the choices load
        // silently and the question dialog comes before the clip.
        view.loadChoices(choices, answerIndex);
        
        if (playSound)
        {
            res = playSound();
        }
        return res;
    }

    private boolean playSound()
    {
        boolean res = true;

        try
        {
            // A null player is reported with message 150, a MediaException with message 41 and any
            // other exception with 150.
            player = Media.createPlayer(songList.getPath(stage), true, true); 

            if (player != null)
            {
                player.prefetch(); 

                long startTime = songList.getStartOffset(stage);

                player.setMediaTime(startTime);

                StopTimeControl stc = (StopTimeControl) player.getControl("StopTimeControl");

                // Media time is in microseconds, so stopping 10,000,000 past the start gives ten
                // seconds: an offset of 30,000,000 plays to 40,000,000.
                stc.setStopTime(startTime + 10000000L);
                player.start();               
            }
            else
            {
                res = false;

                showError(Strings.get(150));               
            }
        }
        catch (MediaException e)
        {
            res = false;
            showError(Strings.get(41));
        }
        catch (Exception e)
        {
            res = false;
            showError(Strings.get(150));
        }
        
        // stage advances whether or not playback worked, so the next question moves on to the
        // following song.
        stage++;    
        return res;
    }

    private void showError(String message)
    {
        view.showMessage(message);
    }

    public final void pauseGame()
    {
        // paused stays true until onTimeout in phase 1 clears it, so nextStep returns early before
        // that timeout.
        paused = true;
        stopPlayer();
        state = 1;
        MainCanvas.setKeyDelay(300L);
        view.showWrongAnswer();   
    }

    public final void addScore(int remainingChoices)
    {
        synchronized (view)
        {
            // Only the first call while state is 4 scores; switching to 5 makes later calls
            // return. The call adds remainingChoices × 4, so 3 gives 12 points.
            if (state != 4)
            {
                return;
            }
            state = 5;
            stopPlayer();
          
            if (vibrate)
            {
                QuizEngine.getDisplay().vibrate(600);
            }
           
            score += remainingChoices * 4;

            // Per-member stats: flags counts correct answers and height sums points; finishGame
            // shows them as "name (flags/3)" and the height value.
            if (team != null && team.entries != null && team.entries.length > 0)
            {
                team.entries[currentIndex].flags++;
                team.entries[currentIndex].height += remainingChoices * 4;
            }
            
            correctAnswers++;
            MainCanvas.setKeyDelay(300L);
            view.showHintDialog();
        }
    }

    public final void onWrongAnswer()
    {
        // Same outcome path as pauseGame except that paused is left as it is.
        stopPlayer();
        state = 1;
        MainCanvas.setKeyDelay(300L);
        view.showCorrectAnswer();
    }

    public final void clearChoice(int index)
    {
        // A cleared slot stops counting in countChoices, so clearing two of five leaves 3.
        choiceIndexes[index] = 99;
    }

    public final int countChoices()
    {
        int result = 0;
        if (choiceIndexes != null)
        {
            for (int i = 0; i < choiceIndexes.length; i++)
            {
                if (choiceIndexes[i] != 99)
                {
                    result++;
                }
            }
        }
        return result;
    }

    public final PlayerState saveState()
    {
        PlayerState state = new PlayerState();

        // Per-entry stats are saved only while the name list is pending; correct answers and score are saved
        // in every case.
        if (NameListScreen.peekInstance().pending)
        {
            state.entryCount = NameListScreen.peekInstance().currentRecord.count;
            state.entryScores = new short[state.entryCount];
            state.entryCorrect = new byte[state.entryCount];

            for (int i = 0; i < state.entryCount; i++)
            {

                state.entryScores[i] = NameListScreen.peekInstance().currentRecord.entries[i].height;
                state.entryCorrect[i] = NameListScreen.peekInstance().currentRecord.entries[i].flags;

            }
            state.version = (byte) currentIndex;
            state.tag = (byte) round;
        }
        else
        {
            state.flags = correctAnswers;
            state.level = score;
        }

        state.quizState = this.state;

        
        // Mid-question phases also keep the timer's remaining value, the slot array itself and the
        // answer slot, which restore needs to rebuild the same question.
        if (this.state == 4 || this.state == 3 || this.state == 7)
        {
            state.offset = view.remaining;
            state.slots = choiceIndexes;
            state.length = answerIndex;
        }
        else
        {
            // A save after the last song was answered is marked 2, which later sends startQuestion
            // straight to finishGame.
            if ((this.state == 1 || this.state == 5) && stage == words.length)
            {
                state.quizState = 2;
            }
        }

        state.flags = correctAnswers;
        state.level = score;

        // In phases 3 and 7 the clip has not played, so stage still names the question's song;
        // otherwise playSound has moved it one ahead and stage - 1 is saved, e.g. stage 4 saves 3.
        // With stage 0 nothing has played and mode is not set.
        if (this.state == 3 || this.state == 7)
        {
            state.mode = (byte) stage;

        }
        else
        {

            if (stage == 0)
            {

                return state;
            }

            state.mode = (byte) (stage - 1);
        }

        return state;
    }

    public final void fillStats(PlaylistRecord stats)
    {
        stats.quizCorrect = correctAnswers;
        stats.offset = score;
        stats.flags = mediaController.getSongCount();
    }

    public final void onHintUsed()
    {
        if (team != null)
        {
            team.entries[currentIndex].type++;
        }

        mediaController.retry();
    }

    public final void showHelp()
    {
        stopPlayer();

        view.stopTimer();

        // Unless the engine state is already 405, 406 or 16, compareAndSetState is tried with 403
        // and then 404, and setState(405) runs if both return false; onTimeout and advance try 404
        // before 403.
        if (!(QuizEngine.state == 405 || QuizEngine.state == 406 || QuizEngine.state == 16))
        {

            if (!QuizEngine.compareAndSetState((short) 405, (short) 403))
            {
                if (!QuizEngine.compareAndSetState((short) 405, (short) 404))
                {

                    QuizEngine.setState((short) 405);
                }
            }
        }

    }

    public final void showResult()
    {
        stopPlayer();

        view.stopTimer();

        if (!(QuizEngine.state == 405 || QuizEngine.state == 406 || QuizEngine.state == 16))
        {

            if (!(QuizEngine.state == 405 || QuizEngine.state == 406 || QuizEngine.state == 16))
            {

                QuizEngine.setState((short) 405);
            }

        }
    }

    public final void retry()
    {
        showResult();
    }

    public final void onTimeout()
    {
        // Phase 1 moves on or finishes, 2 hands over to mediaController.nextPhase, 5 reports the
        // answered song index stage - 1; the loading, dialog and playing phases fall through and
        // end as advance does.
        MainCanvas.setKeyDelay(0L);

        switch (state)
        {
            case 1:

                if (stage == words.length)
                {
                    finishGame();
                    return;
                }

                // Clears the hold set by pauseGame, without which nextStep would return without
                // moving on.
                paused = false;

                nextStep();
                return;

            case 2:

                mediaController.nextPhase();
                return;

            case 5:

                mediaController.onEvent(stage - 1);
                return;
                
        }

        view.stopTimer();

        if (!(QuizEngine.state == 405 || QuizEngine.state == 406 || QuizEngine.state == 16))
        {

            if (!QuizEngine.compareAndSetState((short) 405, (short) 404))
            {
                if (!QuizEngine.compareAndSetState((short) 405, (short) 403))
                {

                    QuizEngine.setState((short) 405);
                }

            }
        }
    }

    public final void advance()
    {
        view.stopTimer();

        if (!(QuizEngine.state == 405 || QuizEngine.state == 406 || QuizEngine.state == 16))
        {

            if (!QuizEngine.compareAndSetState((short) 405, (short) 404))
            {

                if (!QuizEngine.compareAndSetState((short) 405, (short) 403))
                {
                    QuizEngine.setState((short) 405);
                }

            }
        }
    }

    public final void nextStep()
    {
       
        // Locks the view as addScore does, so scoring and advancing to the next question never
        // interleave.
        synchronized (view)
        {
           
            if (stage >= songList.capacity)
            {
                finishGame();
            }
            else
            {
                if (paused)
                {
                    
                    return;
                }

                shuffleChoices();
                // With a pending request the next question goes through the member dialog: choices
                // load silently and nextQuestion steps member and round; otherwise
                // mediaController.retry decides what follows.
                if (mediaController.request.pending)
                {
                   
                    view.showMenu();
                    prepareRound(false);
                    nextQuestion();
                }
                else
                {
                    mediaController.retry();
                }
            }
        }
    }

    private void shuffleChoices()
    {
        // Titles are the keys, so no title appears twice; a duplicate redraws the same slot
        // through i--. The loop needs at least five distinct titles among the first songList.count
        // words or it never ends.
        Hashtable set = new Hashtable();

        for (int i = 0; set.size() < 5; i++)
        {
            int x = Math.abs(random.nextInt()) % songList.count;

            if (set.put(words[x], "") == null)
            {
                choices[i] = words[x];
                choiceIndexes[i] = x;
            }
            else
            {
                i--;
            }
        }

        answerIndex = 0;

        // If the correct title was already drawn its slot becomes the answer, e.g. drawn into slot
        // 3 gives answerIndex 3; otherwise it overwrites a random slot, which cannot duplicate a
        // title since it was absent.
        String answer = words[stage];
        boolean ok = false;

        for (int i = 0; i < choices.length; i++)
        {
            if (choices[i].equals(answer))
            {
                ok = true;
                answerIndex = i;
                break;
            }
        }

        if (!ok)
        {
            answerIndex = Math.abs(random.nextInt()) % 5;
            choices[answerIndex] = words[stage];
            choiceIndexes[answerIndex] = stage;
        }

        // All five choices start as remaining; restore puts a saved value back instead.
        view.remaining = choices.length;
    }
    

    public final void finishGame()
    {        
        stopPlayer();

        view.stopTimer();

        state = 2;

        // With a pending name list and team entries the result lists each member, e.g. "Reds
        // (2/3)" with its point total; without a pending list only score, correct count and song
        // count are shown.
        if (NameListScreen.peekInstance().pending)
        {           
            if (team != null && team.entries != null && team.entries.length > 0)
            {
                String[] titles = new String[team.count];
                String[] tokens = new String[team.count];
                for (int i = 0; i < team.count; i++)
                {
                    titles[i] = team.entries[i].text + " (" + team.entries[i].flags + "/" + 3 + ")";
                    tokens[i] = "" + team.entries[i].height;
                }
                
                view.showResultDetails(score, correctAnswers, words.length,titles,tokens);
                return;
            }
        }
        else
        {            
            view.showResult(score, correctAnswers, words.length);
        }
    }

    public final synchronized void stopPlayer()
    {
        if (player == null)
        {
            return;
        }
        // stop is called only on a started player, and a MediaException from it is ignored so
        // deallocate and close still run and player is cleared.
        if (player.getState() == Player.STARTED)
        {
            try
            {
                player.stop();
            }
            catch (MediaException e)
            {

            }
        }
        player.deallocate();
        player.close();
        player = null;
    }

    public final int getCountdown()
    {
        return mediaController.remainingSeconds();
    }
}
