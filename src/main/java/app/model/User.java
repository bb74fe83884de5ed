/*
 * Holds the logged-in student's code, name, course, end date and status. App keeps one User as the
 * session, and FocusFragment reads its code number and prefix for each request. Only the course
 * type and current level id can change after construction.
 */
package app.model;

import java.io.Serializable;

public class User implements Serializable {

    /**
     * FocusTask receives codeNumber and codePrefix together.
     */
    private String codePrefix;
    private int courseType;
    private String name, endDate, status, courseName;
    private int currentLevelId, codeNumber;

    /**
     * The token argument is not stored. The current level id starts at 0 until
     * setCurrentLevelId. The course type can be changed later with setCourseType.
     */
    public User(String token, int codeNumber, String name, String codePrefix, String status, String courseName, String endDate, int courseType) {
        this.codeNumber = codeNumber;
        this.name = name;
        this.codePrefix = codePrefix;
        this.status = status;
        this.courseName = courseName;
        this.endDate = endDate;
        this.courseType = courseType;
    }

    public String getCodePrefix() {
        return codePrefix;
    }

    /**
     * App returns the same User reference to every caller, so these setters change what every
     * screen sees through getSession.
     */
    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    public void setCurrentLevelId(int currentLevelId) {
        this.currentLevelId = currentLevelId;
    }

    public int getCurrentLevelId() {
        return currentLevelId;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getCodeNumber() {
        return codeNumber;
    }

    public String getName() {
        return name;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getStatus() {
        return status;
    }

    public int getCourseType() {
        return courseType;
    }
}
