/*
 * Links a user to an organization as an employee, with an employee number, a clearance string and
 * a role. The organization and user references may hold a nested JSON map, a typed model, or an id
 * string. Their getters convert whichever form is present into a model and return null for null or
 * any other type. clearance is a plain String, so nothing restricts it to the values in Clearance.
 */
package co.beltenor.core.engine.models;

import co.beltenor.core.utils.JSONSerializer;

import com.google.gson.internal.LinkedTreeMap;

public class Employee {
    private String id;
    private Object organizationId;
    private Object userId;
    private String employeeNum;
    private String clearance;
    private String role;

    public Employee() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * A String id yields a new Organization holding only that id, so its other fields are unset.
     */
    public Organization getOrganizationId() {
        if (organizationId instanceof LinkedTreeMap) {
            return (Organization) JSONSerializer.getInstance()
                    .from((LinkedTreeMap) organizationId, Organization.class);
        } else if (organizationId instanceof Organization) {
            return (Organization) organizationId;
        }else if (organizationId instanceof String) {
            Organization organization = new Organization();
            organization.setId(organizationId.toString());
            return organization;
        }
        return null;
    }

    public void setOrganizationId(Object organizationId) {
        this.organizationId = organizationId;
    }

    /**
     * A map goes through JSONSerializer into a User; a String gives a stub with just the id.
     */
    public User getUserId() {
        if (userId instanceof LinkedTreeMap) {
            return (User) JSONSerializer.getInstance()
                    .from((LinkedTreeMap) userId, User.class);
        } else if (userId instanceof User) {
            return (User) userId;
        }else if (userId instanceof String) {
            User user = new User();
            user.setId(userId.toString());
            return user;
        }
        return null;
    }

    public void setUserId(Object userId) {
        this.userId = userId;
    }

    public String getEmployeeNum() {
        return employeeNum;
    }

    public void setEmployeeNum(String employeeNum) {
        this.employeeNum = employeeNum;
    }

    public String getClearance() {
        return clearance;
    }

    public void setClearance(String clearance) {
        this.clearance = clearance;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
