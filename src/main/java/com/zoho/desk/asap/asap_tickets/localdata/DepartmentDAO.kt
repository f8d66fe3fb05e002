/*
 * Room data access for the ASAPDepartments table: departmentsSync replaces the whole table inside
 * one transaction, and a lookup returns one department by id, or null when no row matches.
 */
package com.zoho.desk.asap.asap_tickets.localdata

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.zoho.desk.asap.asap_tickets.entities.DepartmentEntity

@Dao
abstract class DepartmentDAO {

    @Query("DELETE FROM ASAPDepartments")
    abstract fun deleteDepartments()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertDepartments(departmentsList: List<DepartmentEntity>)

    /**
     * The delete runs before the insert so that departments missing from the new list are dropped,
     * and the transaction makes both steps commit together.
     */
    @Transaction
    fun departmentsSync(departments: List<DepartmentEntity>) {
        deleteDepartments()
        insertDepartments(departments)
    }

    @Query("SELECT * FROM ASAPDepartments WHERE id=:deptId")
    abstract fun getDeptNameInCustPortal(deptId: String?): DepartmentEntity?
}
