package com.velrerix.mguess;

import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;
import unnamed.QuizEngine;

public class MGuessMIDlet extends MIDlet
{

    private QuizEngine engine;

    public MGuessMIDlet()
    {
    }

    /**
     * Creates and starts the engine on first launch, then unpauses it.
     */
    public void startApp()
    {
        try {
            // The engine is built only once; a restart after pauseApp just clears the pause flag
            // below.
            if ((engine == null))
            {
                engine = new QuizEngine(this);
                engine.startGame();
            }

            engine.paused = false;
           
        }
        catch (Exception e)
        {
            // Any failure while creating or starting the engine ends the MIDlet.
            shutdown();
        }
    }

    /**
     * Pauses the engine.
     */
    public void pauseApp()
    {
        if (engine != null)
        {
            engine.paused = true;
        }
    }

    /**
     * Pauses the screen and requests the engine to shut down.
     */
    public void destroyApp(boolean unconditional)
    {
        MainCanvas.pauseScreen();
        // Before startApp has created the engine this throws, and the catch returns quietly.
        try {
            
            engine.paused = false;

            QuizEngine.compareAndSetState((short) -99, QuizEngine.state);
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * shutdowns the game. 
     */
    public final void shutdown()
    {        
        destroyApp(true);
        notifyDestroyed();
    }
}
