' Writes facts about this Windows machine to the file given by /File:<path>.
'   /Scaleio:1  one line "<component>,<version>" per installed product named "EMC-ScaleIO-<component>"
'   /Python:1   the file association of .py, e.g. ".py=Python.File"
Option Explicit

Dim args, fso, outFile, wmi, product, prefix, shell, assoc
Set args = WScript.Arguments.Named
Set fso = CreateObject("Scripting.FileSystemObject")
Set outFile = fso.CreateTextFile(args("File"), True)

If args.Exists("Scaleio") Then
    prefix = "emc-scaleio-"
    Set wmi = GetObject("winmgmts:\\.\root\cimv2")
    For Each product In wmi.ExecQuery("Select Name,Version from Win32_Product")
        If Not IsNull(product.Name) Then
            If Left(LCase(product.Name), Len(prefix)) = prefix Then
                outFile.WriteLine Mid(product.Name, Len(prefix) + 1) & "," & product.Version
            End If
        End If
    Next
End If

If args.Exists("Python") Then
    Set shell = CreateObject("WScript.Shell")
    Set assoc = shell.Exec("cmd /c assoc .py")
    Do While Not assoc.StdOut.AtEndOfStream
        outFile.WriteLine assoc.StdOut.ReadLine()
    Loop
End If

outFile.Close
WScript.Quit 0
