/*
 * Orders jobs newest first by parsing each job time as a long and comparing in descending order,
 * so times 200 and 100 give -1 and the job at 200 sorts first.
 */
package com.vallenor.models.gcp;

import java.util.Comparator;

public class JobComparator implements Comparator<GCPJob> 
{
    public int compare(GCPJob object1, GCPJob object2) 
    {
        int comResult = -1;
        // If either time fails to parse, the exception is printed and the result stays -1.
        try
        {
            long date1 = Long.parseLong(object1.getJobTime());
            long date2 = Long.parseLong(object2.getJobTime());
            
            long result = date1 - date2;
            if (result == 0)
            {
                comResult = 0;
            }
            else if (result > 0)
            {
                comResult = -1;
            }
            else
            {
                comResult = 1;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        return comResult;
    }
}
