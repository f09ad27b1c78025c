package model

    /**
     * Further details of a status. The library reads none of them.
     */
    class StatusInfo
