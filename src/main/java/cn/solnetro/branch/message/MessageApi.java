/*
 * Wraps two paged GET requests on the message endpoints and maps each response's data array into
 * beans. getDhMessages sends only the page number, while getMessages also fixes limit=10, the same
 * page size the message list fragments declare.
 */
package cn.solnetro.branch.message;

import cn.solnetro.base.config.ApiClient;
import cn.solnetro.branch.message.bean.DhMessageBean;
import cn.solnetro.branch.message.bean.Message;

import java.util.List;

public class MessageApi extends ApiClient {

    /**
     * 获取广播消息
     */
    public List<DhMessageBean> getDhMessages(int pageNo) {
        return httpGet(String.format("/api/open/message/list-dao.htm?page=%s", pageNo))
                .getDataArray(DhMessageBean.class);
    }

    /**
     * 获取系统消息
     */
    public List<Message> getMessages(int pageNo) {
        return httpGet(String.format("/api/open/message/list.htm?limit=10&page=%s", pageNo))
                .getDataArray(Message.class);
    }

}
