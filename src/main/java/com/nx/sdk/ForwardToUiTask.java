package com.nx.sdk;

class ForwardToUiTask implements Runnable
{
    final PostToUiTask task;

    ForwardToUiTask(PostToUiTask task)
    {
        this.task = task;
    }

    public void run()
    {
        task.controller.showDialog(task.activity, task.info);
    }
}
