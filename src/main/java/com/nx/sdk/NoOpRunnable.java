package com.nx.sdk;

final class NoOpRunnable implements Runnable
{
    NoOpRunnable()
    {
    }

    public void run()
    {
    }
}
