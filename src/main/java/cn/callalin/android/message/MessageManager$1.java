package cn.callalin.android.message;

import cn.callalin.android.message.api.data.MessageRootData;

class MessageManager$1 implements Runnable {
    MessageRootData val$data;
    String val$extra;
    MessageManager val$manager;

    @Override
    public void run() {
        this.val$manager.saveMessages(this.val$data, this.val$extra);
    }
}
