// Stand-in for the Kingdee Cosmic platform class kd.bos.log.api.ILogService.
package kd.bos.log.api;

public interface ILogService {

    void addLog(AppLogInfo logInfo);
}
