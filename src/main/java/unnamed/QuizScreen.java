/*
 * Runs a quiz question screen for a GameController. It shows a countdown before each question, a
 * list of up to five choices and result pages, and passes key presses and menu commands back to
 * the controller. startTimer starts a thread that ticks every 200 ms while timing is on. Each tick
 * can lower a displayed score and, once the controller's idle time reaches timeLimit, blanks one
 * random wrong choice; the count of choices left is what a correct answer passes to addScore.
 * Messages and answer feedback use one shared AlertPanel, whose OK command comes back through
 * onCommand. The box geometry is kept in static fields that setVariant switches between a compact
 * box and a wide box.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class QuizScreen extends BaseScreen implements MenuListener, Runnable {

    private int timeLimit;
    /**
     * Box geometry is shared by all instances. setVariant replaces these values and rebuilds the
     * outline arrays, because the initializers here run only once.
     */
    private static int originX = 22;
    private static int originY = 68;
    private static int boxWidth = 198;
    private static int boxHeight = 205;
    /**
     * The eight points trace a rectangle around the box with corners cut off by 2 px.
     */
    private static int outlineX[] = {originX, originX + 2, originX + boxWidth - 2, originX + boxWidth, originX + boxWidth, originX + boxWidth - 2, originX + 2, originX};
    private static int outlineY[] = {originY, originY - 2, originY - 2, originY, originY + boxHeight, originY + boxHeight + 2, originY + boxHeight + 2, originY + boxHeight};

    private GameController quiz;
    private TextValue ibackButton;
    private TextValue iretryButton;
    private TextValue iquitButton;
    private TextValue ihelpButton;
    private TextValue iokButton;
    private Menu mainMenu;
    private Menu resultMenu;
    private Menu alertMenu;
    private AlertPanel alertPanel;
    /**
     * timerRunning keeps the timer thread alive; isTiming decides whether ticks count, and it is
     * cleared while the screen is hidden.
     */
    private boolean timerRunning, isTiming;
    private int correctAnsIndex;
    private Random random;
    /**
     * The number of choices still shown. It starts at 5, drops with each random removal and is
     * passed to addScore for a correct answer.
     */
    public int remaining;
    private Thread t;
    /**
     * A snapshot of the five choice labels, taken before help, results or retry, with null labels
     * stored as empty strings.
     */
    public static String[] answers;
    /**
     * seq holds the key codes to match, counter how far the match has got, enabled whether
     * matching can still happen, and seqState whether the whole sequence was entered.
     */
    private boolean seqState;
    private int seq[];
    private short counter;
    private boolean enabled;
    private ItemList choices;
    public int selectedIndex;  //seçilen şıkkın indeksi
    private Image imageOne;
    private Image imageTwo;
    private Image imageThree;
    private Image left2;
    public AlertPanel quizDialog;
    public String caption = ""; //soruyu gösteren label
    /**
     * The countdown value shown through timerText, stored in a byte.
     */
    public byte score;
    public String timerText = ""; //süre label
    private byte layout;
    /**
     * Set by showMessage so that the alert's OK moves the quiz on instead of reporting a timeout.
     */
    public boolean wrong = false;

    public QuizScreen(GameController controller) {
        // Quiz kontrolcüsü saklandı
        quiz = controller;
        setTitle(Strings.get(114));

        // layoutu ayarladı
        setVariant((byte) 2);

        // Ana menüyü oluşturdu
        ibackButton = new TextValue(Strings.get(129));
        ihelpButton = new TextValue(Strings.get(10));
        mainMenu = new Menu();
        mainMenu.listener = this;
        mainMenu.setCenter(ibackButton);
        mainMenu.setRight(ihelpButton);


        // Sonuc ekranını oluşturdu
        iretryButton = new TextValue(Strings.get(122));
        iquitButton = new TextValue(Strings.get(112));
        resultMenu = new Menu();
        resultMenu.listener = this;
        resultMenu.setCenter(iretryButton);
        resultMenu.setRight(iquitButton);

        // Uyarı menüsünü oluşturdu
        this.iokButton = new TextValue(Strings.get(91));
        // One alert panel is reused for every message, and its OK menu leads back to onCommand.
        alertPanel = new AlertPanel("");
        alertMenu = new Menu();
        alertMenu.listener = this;
        alertMenu.setCenter(iokButton);
        alertPanel.setWidget(alertMenu);

        //soru ekranı  diyaloğunu oluşturdu
        quizDialog = new AlertPanel("");
        quizDialog.setTimeoutMs(7);
        // As a splash panel the dialog centers its text and does not time out; setType would set 7
        // even without the line above.
        quizDialog.setType((byte) 7);
        quizDialog.setWidget(mainMenu);
        // random için instance
        random = new Random();

        answers = new String[5];  

        Strings.get(107);

        Strings.get(149);

        // seviyeye göre cevaplama süresi ayarlandı
        setTimeLimit(Settings.getInstance().getDifficulty(), NameListScreen.peekInstance().pending);
        // Şıklar bir seçim listesine dönüldü
        choices = new ItemList();
        // The list uses the current box geometry, starting 3 px above the box top.
        choices.setBounds(originX, originY - 3, boxWidth, boxHeight, 14);

        // If an image fails to load, the error is printed and that field stays null.
        try {
            // Resimler resim için referans değişkenlerine atıldı
            imageOne = Image.createImage("/images/one.png");
            imageTwo = Image.createImage("/images/two.png");
            imageThree = Image.createImage("/images/three.png");
            left2 = Image.createImage("/images/indi_bg.png");
        } catch (IOException e) {
            // IO hatası
            Exception e2 = e;
            e2.printStackTrace();
        }

    }

    /**
     * Uses 2000 ms unless multiplayer is set. Then level 0 gives 3000, 1 gives 2000 and 2 gives
     * 1000; any other level keeps 2000.
     */
    public final void setTimeLimit(byte level, boolean multiplayer) {
        // varsayılan süre 2000 ms
    timeLimit = 2000;
    if (multiplayer) {
      //Seviyeye uygun zaman ayarı yapılıyor.
        switch (level) {
            case 0: //kolay
                timeLimit = 3000;
                return;
            case 1: // orta
                timeLimit = 2000;
                return;
            case 2: //zor
                timeLimit = 1000;
                return;
            default:
        }
        return;
    }
    }

    public final void setCaption(String label, String message) {
    // Only label is kept. It is drawn in state 4 when NameListScreen's pending flag is set;
    // message is not stored.
    this.caption = label;
    }

    //Ekranı çizer. 
    public final void paintContent(Graphics g) {
    Graphics g2 = g;
    DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g2);
    // The Nokia DirectGraphics API draws the outline in white and then fills the same eight points
    // in black.
    directGraphics.drawPolygon(outlineX, 0, outlineY, 0, 8, 16777215);
    directGraphics.fillPolygon(outlineX, 0, outlineY, 0, 8, 0);
    super.paintContent(g2);
    g2.setColor(16777215);
    g2.setFont(Theme.largeFont);
    // State 3 is the countdown: a stage+1 of total counter, then an image for 3, for 2, or image
    // one for any other value. Every branch returns.
    if (quiz.state == 3) {
        g2.setColor(16777215);
        if (!NameListScreen.peekInstance().pending) {
            // In MIDP Graphics, anchor 20 is TOP|LEFT, 17 is TOP|HCENTER, and 3 below is
            // HCENTER|VCENTER.
            g2.drawImage(left2, 189, 41, 20);
            g2.drawString(new StringBuffer().append(quiz.stage + 1).append("/").append(quiz.words.length).toString(), 214, 41, 17);//stage 0 dan başlıyor bu yüzden +1 ekledik
        }
        switch (quiz.getCountdown()) {
            case 2:
                g2.drawImage(imageTwo, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3);
                return;
            case 3:
                g2.drawImage(imageThree, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3);
                return;
            default:
                g2.drawImage(imageOne, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3);
                return;
        }
    } else if (quiz.state == 4) {
        g2.drawImage(left2, 189, 41, 20);
        g2.setColor(16777215);
        if (caption == null || !NameListScreen.peekInstance().pending) {
            g2.drawString(new StringBuffer().append(quiz.stage).append("/").append(quiz.words.length).toString(), 214, 41, 17);
        } else {
            g2.drawString(caption, 2, MainCanvas.screenHeight / 8, 20);
            g2.drawString(timerText, 214, 41, 17);
        }
    }
    }

    /**
     * Resets the state for each quiz: the key-sequence matcher, a count of five choices, the main
     * menu and the list items.
     */
    public final void startQuiz(String[] items) {
    seqState = false;
    // The key codes, checked in order, for the sequence described on handleKey.
    seq = new int[6];
    seq[0] = 42;
    seq[1] = 35;
    seq[2] = 50;
    seq[3] = 48;
    seq[4] = 48;
    seq[5] = 53;
    counter = 0;
    enabled = true;
    setWidget(mainMenu);
    isTiming = false;
    correctAnsIndex = 0;
    remaining = 5;
    choices.setItems(items, (Image[]) null, (boolean[]) null);
    addWidget(choices);
    selectedIndex = 0;
    // A null caption makes paintContent show the stage counter.
    caption = null;
    }

    public final void setDialogMessage(String s, String s2) {
    quizDialog.setMessage(s, s2);
    }

    public final void showMenu() {
    setWidget(mainMenu);
    }

    /**
     * Creates the thread only when none is running; while one runs, later calls only set
     * timerRunning and the score.
     */
    public final void startTimer() {
    setWidget(resultMenu);
    resultMenu.setCenter(iretryButton);
    resultMenu.setRight(iquitButton);
    // Example: with 5 choices and a timeLimit of 2000, score is (5 − 1) × 2000 / 1000 = 8, the
    // time run needs to blank four choices at one every 2000 ms.
    score = (byte) (((quiz.countChoices() - 1) * timeLimit) / 1000);
    setTimerText(score);
    timerRunning = true;
    QuizEngine.resetIdleTimer();
    if (t == null) {
        t = new Thread(this);
        t.start();
    }
    QuizEngine.resetIdleTimer();
    }

    /**
     * Clearing timerRunning ends the loop in run.
     */
    public final void stopTimer() {
    isTiming = false;
    timerRunning = false; 
    }
   
    /**
     * The content area starts 2 px inside the box, horizontally and vertically.
     */
    private void updateBounds() {
    contentX = originX + 2;
    contentY = originY + 2;
    contentWidth = boxWidth - 4;
    }

    private void setVariant(byte variant) {

    // Variant 1 is the wide box used for detailed results; any other value restores the default
    // box.
    boolean isVariant = variant == 1;
    layout = variant;
   
    if (isVariant) {
        originX = 7;
        originY = 35;
        boxWidth = 227;
    } else {
        originX = 22;
        originY = 68;
        boxWidth = 198;
    }

    boxHeight = isVariant ? 253 : 205;

    // The outlines are rebuilt because the static initializers used the old geometry.
    outlineX = new int[]{originX, originX + 2, originX + boxWidth - 2, originX + boxWidth, originX + boxWidth, originX + boxWidth - 2, originX + 2, originX};
    outlineY = new int[]{originY, originY - 2, originY - 2, originY, originY + boxHeight, originY + boxHeight + 2, originY + boxHeight + 2, originY + boxHeight};
    updateBounds();
    }

   //Şıkları yükler ve doğru cevabın indeksini saklar
    public final void loadChoices(String[] items, int index) {
    choices.setItems(items, (Image[]) null, (boolean[]) null);
    // index is kept for scoring, highlighting and feedback, so it must point to a choice in items.
    correctAnsIndex = index;		
    // Once the sequence has been entered, each new question also highlights its answer.
    if (seqState) {
        choices.setItemHighlighted(correctAnsIndex, true);
    }
    // Timing resumes and the idle clock restarts, so each question gets the full timeLimit before
    // its first removal.
    isTiming = true;
    QuizEngine.resetIdleTimer();
    }

    //Sonuç ekranını gösterir
    public final void showResult(int value, int correct, int total) {
    // Result rows are placed lineHeight + 10 apart, starting 10 px below the box top and inset 5
    // px on each side.
    clearWidgets();
    StringBuffer correctIndicator = new StringBuffer();
    correctIndicator.append(correct).append("/").append(total);
    int lineHeight = Theme.largeFont.getHeight() + 4;
    ScrollingLabel scoreLabel = new ScrollingLabel(Strings.get(25), correctIndicator.toString());
    scoreLabel.setBounds(originX + 5, originY + 10, boxWidth - 10, lineHeight);
    addWidget(scoreLabel);
    addWidget(new IndexedItem(4));
    ScrollingLabel resultLabel = new ScrollingLabel(Strings.get(118), String.valueOf(value));
    resultLabel.setBounds(originX + 5, originY + 10 + lineHeight + 10, boxWidth - 10, lineHeight);
    addWidget(resultLabel);
    setTitle(Strings.get(115));
    resultMenu.setCenter(iokButton);
    resultMenu.refresh();
    setWidget(resultMenu);
    // Making this the current screen shows the new widgets; OK on resultMenu then reaches
    // quiz.onTimeout through onCommand.
    MainCanvas.setScreen(this);
    }

    //Ayrıntılı sonuç ekranını gösterir
    public final void showResultDetails(int value, int correct, int total, String[] labels, String[] values) {
    // Switches to the wide variant first so the rows below use its geometry; the static fields
    // keep it until setVariant runs again.
    setVariant((byte) 1);
    clearWidgets();
    StringBuffer correctIndicator = new StringBuffer();
    correctIndicator.append(correct).append("/").append(total);
    int lineHeight = Theme.largeFont.getHeight() + 4;
    ScrollingLabel scoreLabel = new ScrollingLabel(Strings.get(25), correctIndicator.toString());
    scoreLabel.setBounds(originX, originY + 10, boxWidth, lineHeight);
    addWidget(scoreLabel);
    addWidget(new IndexedItem(4));
    ScrollingLabel resultLabel = new ScrollingLabel(Strings.get(142), String.valueOf(value));
    resultLabel.setBounds(originX, originY + 10 + lineHeight + 10, boxWidth, lineHeight);
    addWidget(resultLabel);
    // Detail rows start at a fixed y of 113 and step down 25 px each. values is read at the same
    // index as labels, so it needs at least as many entries.
    if (labels != null && values != null) {
      int nextY = 113;
      for (int index = 0; index < labels.length; index++) {
        addWidget(new IndexedItem(4));
        ScrollingLabel detailLabel = new ScrollingLabel(labels[index], values[index]);
        detailLabel.setBounds(originX, nextY, boxWidth, lineHeight);
        addWidget(detailLabel);
        nextY += 25;
      }
    }
    setTitle(Strings.get(115));
    resultMenu.setCenter(iokButton);
    resultMenu.refresh();
    setWidget(resultMenu);
    MainCanvas.setScreen(this);
    }
    
     //*#2005 tuş dizisi doğru cevabı gösterir
    public final void handleKey(int key) {
    // Keys are handled only in state 4 and state 7.
    if (quiz.state == 4 || quiz.state == 7) {
        // A listed key that matches the next expected code moves counter on and returns, so it is
        // not also taken as an answer. A listed key that does not match restarts the match, and a
        // 5 then goes on to answer.
        if (enabled && (key == 42 || key == 35 || key == 50 || key == 48 || key == 53)) {
            if (seq[counter] == key) {
                counter++;
                // After six matches, matching stops for this quiz and the correct choice is
                // highlighted.
                if (counter == 6) {//sırayla her doğru tuşa basılınca deniyor
                    enabled = false;
                    seqState = true;
                    choices.setItemHighlighted(correctAnsIndex, true);
                }
                return;
            } 
            counter = 0;
            seqState = false;
        }
        // In MIDP, KEY_NUM7 is 55. It skips in state 7, and in state 4 only when the pending flag
        // is set; state 7 also moves stage on before nextStep.
        if (key == 55 && (quiz.state == 7 || (quiz.state == 4 && NameListScreen.peekInstance().pending))) {
            quiz.stopPlayer(); 
            if (quiz.state == 7) {
                quiz.stage++;
            }
            quiz.nextStep();
            return;
        }
        if (quiz.state == 4) {
            // KEY_NUM5 answers with the selected choice. A right answer scores remaining, a wrong
            // one reports a miss, and choosing an already blanked choice does nothing.
            if (key == 53) {
                selectedIndex = choices.getSelectedIndex();
                if (selectedIndex == correctAnsIndex) {
                    quiz.addScore(remaining);
                } else if (!choices.getLabel(selectedIndex).equals("")) {
                    quiz.onWrongAnswer();
                }
            } else {
                // Other keys are passed to BaseScreen's handleKey.
                super.handleKey(key);
            }
        }
    }
    }

    /**
     * Commands from three menus arrive here. The result menu's OK, and the alert's OK when wrong
     * is false, both fall through to quiz.onTimeout at the end.
     */
    public final void onCommand(TextValue command, Menu menu) {

    if (menu == mainMenu) {//Ana menu şıklarıyla yapılan işlemler
        if (command == ibackButton) {
            // ibackButton triggers the controller's onHintUsed.
            quiz.onHintUsed();
            return;
        } else if (command == ihelpButton) { //mevcut şıklar kaydediliyor
            int i = 0;
            while (i <= 4) {
                answers[i] = choices.getLabel(i) != null ? choices.getLabel(i) : "";
                i++;
            }
            quiz.showHelp();
            return;
        } else {
            return;
        }
    } else if (menu == resultMenu) {//Result panelinde yapılan işlemler
        // iretryButton submits the selected choice the same way key 5 does.
        if (command == iretryButton) {
            selectedIndex = choices.getSelectedIndex();
            if (selectedIndex == correctAnsIndex) {
                quiz.addScore(remaining);
            } else if (!choices.getLabel(selectedIndex).equals("")) {
                quiz.onWrongAnswer();
            }
            return;
        } else if (command == iquitButton) {
            int i = 0;
            while (i <= 4) {
                answers[i] = choices.getLabel(i) != null ? choices.getLabel(i) : "";
                i++;
            }
            quiz.showResult();
            return;
        } else {
            if (command != iokButton) {
                return;
            }

        }
    } else if (menu == alertMenu && command == iokButton) {
        // OK after showMessage clears the flag and moves the quiz to its next step.
        if (wrong) {
            wrong = false;
            quiz.advance();
            return;
        }
    } else {
        return;
    }
    quiz.onTimeout();
    }

    /**
     * Runs on the timer thread. It draws random indexes until one is neither the correct answer
     * nor already blank; the loop also ends if the screen becomes inactive.
     */
    private synchronized void removeRandomChoice() {
    if (quiz.state == 4) {//soru cevap ekranındaysa
      boolean removed = false ;
      while (!removed && this.active) {
        int nextRandom = Math.abs(random.nextInt(choices.itemCount));//random(choices.length) sayı üretir
        if (!(nextRandom == correctAnsIndex || choices.getLabel(nextRandom).equals(""))) {
          // doğru cevap değilse ve henüz silinmemişse şık silinir
          choices.setItemLabel(nextRandom, "", (Image) null);
          // The controller's clearChoice gets the same index that was blanked in the list.
          quiz.clearChoice(nextRandom);
          remaining--;
          removed = true;
        }
      }
      // remaining kalan şık sayısını gösterir
      if (remaining == 1) {  //son cevapsa oyun durdurulur
        quiz.pauseGame();
      }
    }
    }

    public final void showMessage(String s) {
    wrong = true;
    // Type 3 is info. setType runs before setText so the wrap allows for the new icon, and before
    // setTimeoutMs, whose 7 replaces the 2000 ms default so the panel stays until OK.
    alertPanel.setType((byte) 3);
    alertPanel.setText(s);
    alertPanel.setTimeoutMs(7);
    MainCanvas.setScreen(alertPanel);
    }

    public final void showWrongAnswer() {
    String correctAnswer = choices.getLabel(correctAnsIndex);
    // Type 6 is confirmation. The background is set after setType because setType resets the
    // colors.
    alertPanel.setType((byte) 6);
    alertPanel.setText(Strings.get(146, new String[]{correctAnswer}));
    alertPanel.backgroundColor = 12850453;
    alertPanel.setTimeoutMs(7);
    MainCanvas.setScreen(alertPanel);
    }

    public final void showCorrectAnswer() {
    String correctAnswer = choices.getLabel(correctAnsIndex);
    // Set up like showWrongAnswer but with message 154; the background can follow setTimeoutMs
    // because it still comes after setType.
    alertPanel.setType((byte) 6);
    alertPanel.setText(Strings.get(154, new String[]{correctAnswer}));
    alertPanel.setTimeoutMs(7);
    alertPanel.backgroundColor = 12850453;
    MainCanvas.setScreen(alertPanel);
    }

    
    public final void showHintDialog() {
    // Type 4 selects the busy icon; its 2000 ms default is replaced by 7 so the hint stays until
    // it is dismissed.
    alertPanel.setType((byte) 4);
    alertPanel.backgroundColor = 3552822;
    alertPanel.setText(Strings.get(26));
    alertPanel.setTimeoutMs(7);
    MainCanvas.setScreen(alertPanel);
    }

    public final void show() {
    super.show();
    // Becoming visible turns timing back on and restarts the idle clock, so time spent on another
    // screen is not counted.
    isTiming = true;
    QuizEngine.resetIdleTimer();
    }

    public final void hide() {
    super.hide();
    isTiming = false;	//timer durdu
    }

    
    //SORUNUN CEVAPLANMA SÜRESİ, 
    public final void run() {
    // temp holds the two thresholds within a period; index records how many of them have already
    // cost a point in this period.
    int temp[] = {1000, 2000};
    int index = 0;
    while (this.timerRunning) {
        if (isTiming) {
            long idleTime = QuizEngine.getIdleTime();
            // With a timeLimit of 3000, the score drops past 1000 ms, past 2000 ms and again at
            // 3000 ms with a removal, one point a second. With 1000, only the removal branch runs.
            // With 2000, the drops come past 1000 ms and at 2000 ms.
            if (idleTime < timeLimit) {
                if (idleTime > temp[0] && index == 0) {
                    score--;
                    setTimerText(score);
                    index = 1;
                }
                if (idleTime > temp[1] && index == 1) {
                    score--;
                    setTimerText(score);
                    index = 2;
                }
            } else {
                // At the limit one more point is lost, the idle clock restarts and a wrong choice
                // is blanked.
                score--;
                setTimerText(score);
                QuizEngine.resetIdleTimer();
                index = 0;
                removeRandomChoice();
            }
        } else {
            // While timing is off the period restarts, so both thresholds count again after timing
            // resumes.
            index = 0;
        }
        try {
            // The thread ticks every 200 ms, so each change can arrive up to 200 ms late.
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }
    }
    // Clearing t lets the next startTimer start a new thread.
    t = null;
    }

    private void setTimerText(byte seconds) {
    // Pads the value to two digits: 8 becomes 00:08 and 12 becomes 00:12.
    this.timerText = seconds > 9 ? new StringBuffer().append("00:").append(seconds).toString() : new StringBuffer().append("00:0").append(seconds).toString();
    }

    public final void refreshAnswers() {
    int i = 0;
    // In state 2 the labels are not copied into answers before the retry.
    if (quiz.state != 2) {
        while (i <= 4) {
            answers[i] = choices.getLabel(i) != null ? choices.getLabel(i) : "";
            i++;
        }
    }
    quiz.retry();
    }

}
