package com.dalrevex.sdk.socket;

import com.dalrevex.sdk.service.serviceread.ISignal;
import com.dalrevex.sdk.util.LogcatUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class CommandManager {

    private static final CommandManager ourInstance = new CommandManager();
    private BlockingQueue<ISignal> iSignals = new LinkedBlockingDeque<>();
    private CommandListener commandListener;
    private MyThread myThread;

    public static CommandManager getInstance() {
        return ourInstance;
    }

    private CommandManager() {
    }

    public void addSignal(ISignal iSignal) {
        iSignals.add(iSignal);
    }

    public void start() {
        if (myThread != null && myThread.isAlive()) {
            LogcatUtil.d("线程已存在");
            return;
        }
        myThread = new MyThread();
        myThread.start();
    }

    public void cancel() {
        if (myThread != null && myThread.isAlive()) {
            myThread.cancel();
        }
    }

    public CommandManager setCommandListener(CommandListener commandListener) {
        this.commandListener = commandListener;
        return this;
    }

    public interface CommandListener {
        void sendData(ISignal iSignal);
    }

    private class MyThread extends Thread {

        private boolean isRun;

        @Override
        public void run() {
            super.run();
            isRun = true;
            while (isRun) {
                try {
                    ISignal iSignal = iSignals.take();
                    if (commandListener != null) {
                        commandListener.sendData(iSignal);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void cancel() {
            isRun = false;
            // Ends a take() that is waiting, so a later start() makes a new thread.
            interrupt();
        }
    }
}
