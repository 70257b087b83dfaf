/*
 * Serializable holder for a single repair result string, which stays null until setRepairResult is
 * called.
 */
package air.com.meviza.AbdulkadirGeylani.models;

import java.io.Serializable;

public class NotifyRepair implements Serializable {

    private String repairResult;

    public String getRepairResult() {
        return repairResult;
    }

    public void setRepairResult(String repairResult) {
        this.repairResult = repairResult;
    }
}
