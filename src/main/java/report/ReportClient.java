/*
 * Supplies a lazily created, shared ReportApi that converts report requests to the data-report
 * model, sends them through a static ReportService and converts the replies back. getInstance must
 * run before report or logCollect, since it alone sets the static reporter they call.
 */
package report;

import android.content.Context;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;

import model.ReportConverter;
import model.ReportRequest;
import model.ReportResult;

import org.json.JSONException;

import service.ReportService;
import service.ReportServiceFactory;

/**
 * 上报服务Api 具体实现
 */
public class ReportClient implements ReportApi {

    /**
     * 单例
     */
    public static ReportApi instance;
    /**
     * Assigned only in getInstance, at the same moment instance is first created, so the authToken
     * passed to that first successful call is the one every later report uses.
     */
    public static ReportService reporter;

    /**
     * 外部接口
     */
    public static ReportApi getInstance(Context context, String authToken) {
        // A null context returns null and leaves both statics untouched, so a later call with a
        // context can still create them.
        if (null == context) {
            return null;
        }

        if (null == instance) {
            reporter = ReportServiceFactory.create(context, authToken);
            instance = new ReportClient();
        }

        return instance;
    }

    @Override
    public ReportResult report(ReportRequest reportRequest) throws InterruptedException {
        // The request goes through three steps: it is converted to the data-report model, sent
        // through the shared reporter, and the reply is converted back to a ReportResult.
        DataReportRequest request = ReportConverter.toDataRequest(reportRequest);
        return ReportConverter.toResult(reporter.report(request));
    }

    @Override
    public boolean logCollect(String log) throws JSONException {
        // Passes the log string straight to the reporter and returns its boolean reply.
        return reporter.logCollect(log);
    }
}
