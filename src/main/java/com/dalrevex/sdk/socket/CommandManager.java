/*
 * Queues outgoing signals and hands them, in the order they were added, to the current listener
 * from one background thread. addSignal can be called from any thread, and the send thread blocks
 * in take() until a signal arrives. start() makes a new thread only when none is running, and
 * cancel() stops it; signals still queued stay for the next start(). A signal taken while no
 * listener is set is dropped.
 */
package com.dalrevex.sdk.socket;

import com.dalrevex.sdk.service.serviceread.ISignal;
import com.dalrevex.sdk.util.LogcatUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class CommandManager {

    private static final CommandManager ourInstance = new CommandManager();
    /**
     * Unbounded deque used as a FIFO queue, so add() does not block the caller.
     */
    private BlockingQueue<ISignal> iSignals = new LinkedBlockingDeque<>();
    private CommandListener commandListener;
    private SendThread sendThread;

    public static CommandManager getInstance() {
        return ourInstance;
    }

    private CommandManager() {
    }

    public void addSignal(ISignal iSignal) {
        iSignals.add(iSignal);
    }

    public void start() {
        if (sendThread != null && sendThread.isAlive()) {
            LogcatUtil.d("线程已存在");
            return;
        }
        sendThread = new SendThread();
        sendThread.start();
    }

    public void cancel() {
        if (sendThread != null && sendThread.isAlive()) {
            sendThread.cancel();
        }
    }

    public CommandManager setCommandListener(CommandListener commandListener) {
        this.commandListener = commandListener;
        return this;
    }

    public interface CommandListener {
        void sendData(ISignal iSignal);
    }

    private class SendThread extends Thread {

        private boolean isRun;

        @Override
        public void run() {
            super.run();
            isRun = true;
            // An interrupt alone is caught and the loop waits again; the thread exits only once
            // cancel() has cleared isRun.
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
